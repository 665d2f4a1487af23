/*
 * A Coil transformation that tints part of a loaded bitmap. It first loads a mask image for the
 * given HairResult through the same ImageLoader, sized to the input. It then calls the Toolkit
 * stain routine to write a new ARGB_8888 bitmap. transform needs generateMask to finish first, and
 * any mask load error is rethrown.
 */
package unnamed

import coil3.size.Size

import coil3.transform.Transformation

import coil3.request.SuccessResult
import android.content.Context
import android.graphics.Bitmap
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import coil3.ImageLoader
import coil3.request.ErrorResult
import coil3.request.ImageRequest
import coil3.request.allowHardware
import coil3.request.bitmapConfig
import coil3.size.Precision
import com.google.android.renderscript.Toolkit

class StainTransformation(

    private val loader: ImageLoader, private val context: Context,

    private val key: HairResult, private val color: Color

) : Transformation() {

    override suspend fun transform(input: Bitmap, size: Size): Bitmap {

        LogUtils2.e("StainTransformation", "transform", input, size)

        val mask = generateMask(key, input)

        val output =
            Bitmap.createBitmap(input.width, input.height, Bitmap.Config.ARGB_8888)

        // The input bitmap is left unchanged; the tinted pixels go to the fresh output bitmap.
        Toolkit.stain(input, output, mask, color.toArgb(), 1f, 0.8f)

        return output

    }

    /**
     * Built from the colour alone.
     */
    override val cacheKey: String
        get() = color.toString()

    suspend fun generateMask(result: HairResult, bitmap: Bitmap): Bitmap {
        val maskName = result.name
        // The mask path comes from the HairResult name; a name "x" gives "mask/x".
        val path = "mask/$maskName"
        val makeBean = HairMakeBean(path, bitmap)
        // Hardware bitmaps are turned off and the size is forced to the input's, so the mask
        // matches pixel for pixel and can be read in software.
        val request = ImageRequest.Builder(context)
            .data(makeBean)
            .size(bitmap.width, bitmap.height)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            //默认加载exact
            .precision(Precision.EXACT)
            .allowHardware(false)
            .build()

        // Any result other than success throws, so transform fails rather than producing an image
        // without a mask.
        return when (val ca = loader.execute(request)) {
            is SuccessResult -> ca.toBitmapArgb(bitmap.width, bitmap.height, false)

            is ErrorResult -> throw ca.throwable

            else -> throw Exception("get mask error")
        }

    }

}
