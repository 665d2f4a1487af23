/*
 * Creates a PrecomputedText.Params builder from a TextPaint; PrecomputedText requires Android API
 * level 28 or later.
 */
package unnamed;

import android.text.PrecomputedText;
import android.text.TextPaint;

public final class TextParamsFactory {
    public static PrecomputedText.Params.Builder createParamsBuilder(TextPaint paint) {
        return new PrecomputedText.Params.Builder(paint);
    }
}
