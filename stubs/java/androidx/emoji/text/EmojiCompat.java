// Stand-in for androidx.emoji's EmojiCompat (androidx.emoji is not served): loads the font through the config's
// MetadataRepoLoader and, once loaded, draws emoji characters of a text with that font.
package androidx.emoji.text;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class EmojiCompat {
    public static final int LOAD_STATE_LOADING = 0, LOAD_STATE_SUCCEEDED = 1, LOAD_STATE_FAILED = 2;
    private static volatile EmojiCompat instance;
    private volatile int loadState = LOAD_STATE_LOADING;
    private volatile MetadataRepo repo;

    private EmojiCompat(Config config) {
        config.loader.load(new MetadataRepoLoaderCallback() {
            @Override public void onLoaded(MetadataRepo r) { repo = r; loadState = LOAD_STATE_SUCCEEDED; }
            @Override public void onFailed(Throwable t) { loadState = LOAD_STATE_FAILED; }
        });
    }

    public static EmojiCompat init(Config config) {
        if (instance == null) {
            synchronized (EmojiCompat.class) {
                if (instance == null) instance = new EmojiCompat(config);
            }
        }
        return instance;
    }

    public static EmojiCompat get() {
        if (instance == null) throw new IllegalStateException("EmojiCompat is not initialized. Please call EmojiCompat.init() first");
        return instance;
    }

    public int getLoadState() { return loadState; }

    public CharSequence process(CharSequence text) {
        // While the font is loading, or after a failed load, the text comes back unchanged here,
        // whereas the library's process throws IllegalStateException until EmojiCompat has
        // finished loading.
        if (text == null || loadState != LOAD_STATE_SUCCEEDED) return text;
        Spannable s = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
        applySpans(s);
        return s;
    }

    public static boolean ready() { EmojiCompat ec = instance; return ec != null && ec.repo != null; }

    /** Puts the emoji font on each run of emoji code points of the text (widgets call this with no instance check). */
    public static void applySpans(Spannable s) {
        if (s == null || !ready()) return;
        Typeface font = instance.repo.getTypeface();
        for (EmojiSpan old : s.getSpans(0, s.length(), EmojiSpan.class)) s.removeSpan(old);
        int i = 0, n = s.length();
        while (i < n) {
            int start = i;
            while (i < n && isEmoji(Character.codePointAt(s, i))) i += Character.charCount(Character.codePointAt(s, i));
            if (i > start) s.setSpan(new EmojiSpan(font), start, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            else i += Character.charCount(Character.codePointAt(s, i));
        }
    }

    private static boolean isEmoji(int cp) {
        return (cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0x2B00 && cp <= 0x2BFF)
                || cp == 0x200D || cp == 0xFE0F || cp == 0x20E3 || (cp >= 0xE0020 && cp <= 0xE007F);
    }

    static final class EmojiSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        EmojiSpan(Typeface t) { typeface = t; }

        @Override public void updateMeasureState(TextPaint p) { p.setTypeface(typeface); }

        @Override public void updateDrawState(TextPaint p) { p.setTypeface(typeface); }
    }

    public abstract static class Config {
        final MetadataRepoLoader loader;

        protected Config(MetadataRepoLoader loader) { this.loader = loader; }
    }

    public interface MetadataRepoLoader {
        void load(MetadataRepoLoaderCallback callback);
    }

    public abstract static class MetadataRepoLoaderCallback {
        public abstract void onLoaded(MetadataRepo repo);

        public abstract void onFailed(Throwable throwable);
    }
}
