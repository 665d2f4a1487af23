package unnamed

import android.content.Context
import android.graphics.Bitmap
import com.ralbenex.newphotofix.controller.background.BackgroundRenderer

/**
 * A background step: replays [param] (background, proportion and image position) on the
 * full-size bitmap. When the parameter gives no output size, the bitmap is kept as it is.
 */
internal class ParameterAction(private val param: BackgroundRenderer.Parameter) : PhotoOperation {
    override val name: String
        get() = "ParameterAction"

    override suspend fun process(context: Context, bitmap: Bitmap): Bitmap =
        BackgroundRenderer().renderBitmap(bitmap, param) ?: bitmap
}
