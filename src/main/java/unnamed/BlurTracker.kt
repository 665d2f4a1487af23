package unnamed

import android.graphics.MaskFilter

/** Logs the soft-edged erase brush that a mask layer sets up when a size drag starts. */
object BlurTracker {
    fun track(sizePercent: Float, strokeWidth: Float, featherWidth: Float, filter: MaskFilter?) {
        DebugLog.d("erase brush", sizePercent, strokeWidth, featherWidth, filter)
    }
}
