/*
 * Sets the effect's edge_distance parameter to 0.1, but only on screens taller than 16:9; the
 * check runs as a queued task after the base parameters are applied.
 */
package unnamed

import android.util.DisplayMetrics
import com.ralbenex.codeutils.AppUtils

class EdgeDistanceInitializer : BaseEffect2() {

  override fun applyParams(context: EffectContext) {
    super.applyParams(context)
    queueTask { applyEdgeDistanceForTallScreen() }
  }

  // Only screens taller than 16:9 get the edge distance
  private fun applyEdgeDistanceForTallScreen() {
    val context = AppUtils.getAppContext()
    val metrics: DisplayMetrics = ScreenUtils.getDisplayMetrics(context)
    val ratio = metrics.heightPixels.toFloat() / metrics.widthPixels
    // 1.7777778 is 16/9: a 1080x2400 screen gives about 2.22 and qualifies, while 1080x1920 gives
    // the same 1.7777778 and does not.
    if (ratio > 1.7777778f) {
      setParameter("edge_distance", 0.1)
    }
  }
}
