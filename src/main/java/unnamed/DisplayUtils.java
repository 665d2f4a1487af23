/*
 * Converts between dp and pixels and reads the screen width. Some methods use the given Context's
 * display metrics and the others use the system-wide metrics from Resources.getSystem().
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class DisplayUtils {

    public static float dpToPxDefault(float dp) {
        return dp * getDensity();
    }

    public static int dpToPx(Context context, double value) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10 dp at
        // density 2.625 gives 26.25 + 0.5 = 26.75, which is cast to 26.
        return (int) (value * metrics.density + ((double) 0.5f));
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static float pxToDp(int px) {
        return px / getDensity();
    }

    public static float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }
}
