/*
 * Converts dp to pixels, caching the display density in a static field.
 */
package unnamed;

import android.content.Context;

public class DensityUtil {

    public static float density = 0;

    public static int dpToPx(float dp, Context context) {

        // The density is read only on the first call.
        if (density == 0) {
            density = context.getResources().getDisplayMetrics().density;
        }

        return (int) (density * dp);
    }

}
