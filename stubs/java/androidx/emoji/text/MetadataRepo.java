// Stand-in for androidx.emoji's MetadataRepo (androidx.emoji is not served): holds the emoji font's Typeface.
package androidx.emoji.text;

import android.graphics.Typeface;

import java.io.IOException;
import java.io.InputStream;

public final class MetadataRepo {
    private final Typeface typeface;

    private MetadataRepo(Typeface typeface) { this.typeface = typeface; }

    /** The stream is the font file itself; the Typeface already carries the glyphs, so the stream is only closed. */
    public static MetadataRepo create(Typeface typeface, InputStream stream) throws IOException {
        if (typeface == null) throw new IOException("no emoji typeface");
        if (stream != null) stream.close();
        return new MetadataRepo(typeface);
    }

    public Typeface getTypeface() { return typeface; }
}
