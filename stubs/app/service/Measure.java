// Stand-in for emoji2's MetadataRepo: the emoji typeface and its metadata. Nothing in the app loads
// an emoji font.
package app.service;

import android.graphics.Typeface;

public final class Measure {
    public final Typeface typeface;
    public final Object metadata;

    public Measure(Typeface typeface, Object metadata) {
        this.typeface = typeface;
        this.metadata = metadata;
    }
}
