package unnamed

import android.util.DisplayMetrics

class EdgeDistanceInitializer : BaseEffect2() {

  override fun configure(context: EffectContext) {
    val scope = context.scope
    val executor = context.executor
    schedule(scope, executor) { applyEdgeDistanceForTallScreen() }
  }

  // Only screens taller than 16:9 get the edge distance
  private fun applyEdgeDistanceForTallScreen() {
    val context = TemplateStoreHolder.appContext()
    val metrics: DisplayMetrics = ScreenUtils.getDisplayMetrics(context)
    val ratio = metrics.heightPixels.toFloat() / metrics.widthPixels
    // 1.7777778 is 16/9. For example, 1080x2340 gives about 2.17, so edge_distance is set;
    // landscape metrics stay below 1.
    if (ratio > 1.7777778f) {
      setParameter("edge_distance", 0.1)
    }
  }
}
