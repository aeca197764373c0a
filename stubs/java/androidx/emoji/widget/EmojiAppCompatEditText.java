// Stand-in for androidx.emoji's EmojiAppCompatEditText (androidx.emoji is not served): an AppCompatEditText whose emoji use EmojiCompat's font.
package androidx.emoji.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.emoji.text.EmojiCompat;

public class EmojiAppCompatEditText extends AppCompatEditText {
    public EmojiAppCompatEditText(Context context) { super(context); init(); }

    public EmojiAppCompatEditText(Context context, AttributeSet attrs) { super(context, attrs); init(); }

    public EmojiAppCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); init(); }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            @Override public void onTextChanged(CharSequence s, int a, int b, int c) { }
            @Override public void afterTextChanged(Editable s) { EmojiCompat.applySpans(s); }
        });
        // Text entered before the font loads gets no emoji font until it is edited again; the
        // library widget reprocesses it once loading ends.
        EmojiCompat.applySpans(getText());
    }
}
