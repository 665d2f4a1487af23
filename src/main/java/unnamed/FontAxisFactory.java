package unnamed;

import android.graphics.fonts.FontVariationAxis;

public final class FontAxisFactory {
    /**
     * The tag must be a four-character axis tag, or the constructor throws.
     */
    public static FontVariationAxis create(String tag, float value) {
        return new FontVariationAxis(tag, value);
    }
}
