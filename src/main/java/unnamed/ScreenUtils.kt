/*
 * Supplies screen measurements: full display metrics taken from the window manager, and dp to
 * pixel conversion with rounding.
 */
package unnamed

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

object ScreenUtils {

    fun getDisplayMetrics(context: Context): DisplayMetrics {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        return windowManager.defaultDisplay.let {
            val dm = DisplayMetrics()
            it.getMetrics(dm)
            return dm
        }
    }

    fun dpToPx(c: Context, dp: Int): Int {
        val px = dp * c.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel for non-negative values, e.g.
        // 10 dp at density 2.75 gives 27.5, then 28.0, then 28.
        val intPx = (px + 0.5f).toInt()
        return intPx
    }
}
