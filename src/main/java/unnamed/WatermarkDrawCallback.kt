package unnamed

import android.graphics.RectF
import com.ralbenex.photoeraser.controller.watermark.WatermarkDraw

/** What a [WatermarkDraw] needs from the view that shows it. */
interface WatermarkDrawCallback {
    fun invalidate()
    fun removeCallback(what: Runnable)
    fun postDelayed(what: Runnable, `when`: Long)

    /** The area watermarks are drawn in. */
    fun getDrawRect(): RectF

    /** A new watermark (a copy) to show. */
    fun onWatermarkDraw(draw: WatermarkDraw)

    /** [draw] asks to be removed. */
    fun delete(draw: WatermarkDraw)
}
