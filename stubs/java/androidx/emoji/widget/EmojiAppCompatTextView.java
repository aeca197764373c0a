// Stand-in for androidx.emoji's EmojiAppCompatTextView (androidx.emoji is not served): an AppCompatTextView whose emoji use EmojiCompat's font.
package androidx.emoji.widget;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.emoji.text.EmojiCompat;

public class EmojiAppCompatTextView extends AppCompatTextView {
    public EmojiAppCompatTextView(Context context) { super(context); }

    public EmojiAppCompatTextView(Context context, AttributeSet attrs) { super(context, attrs); }

    public EmojiAppCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Text set before the font loads keeps no emoji font; the library widget reprocesses it
        // once loading ends.
        if (text != null && text.length() > 0 && EmojiCompat.ready()) {
            SpannableString s = new SpannableString(text);
            EmojiCompat.applySpans(s);
            text = s;
        }
        super.setText(text, type);
    }
}
