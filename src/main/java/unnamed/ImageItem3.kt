package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.unit.IntSize
import coil3.SingletonImageLoader
import coil3.asDrawable
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import kotlin.coroutines.cancellation.CancellationException

/**
 * A background texture of the puzzle: [small] is the thumbnail the list shows, [big] the image the
 * background is drawn from. [mode] is its download state: 0 not downloaded, 2 downloading,
 * 1 downloaded (the big image is in the image loader's disk cache).
 */
class ImageItem3(
    val id: Int,
    val small: String,
    val big: String,
    private val vip: Boolean,
) : PuzzleStateBase(), ImageLoader4 {

    val mode: MutableIntState = mutableIntStateOf(0)

    private var imageLoaded = false

    private var size: IntSize = IntSize.Zero

    override fun getType(): Int = 3

    override fun getPayload(): Any = id

    fun isVip(): Boolean = vip

    fun imageModel(): Any = small

    fun downloadState(): MutableIntState = mode

    fun setImageLoaded(loaded: Boolean) {
        imageLoaded = loaded
    }

    // Reads whether the big image was downloaded before.
    fun attachContext(context: Context) {
        checkDownloaded(context)
    }

    // The network changed while the tile shows: the download state is read again.
    fun onTypeUpdated(context: Context, typeIndex: Int) {
        checkDownloaded(context)
    }

    /**
     * Downloads the big image (or takes it from the cache). The state is 2 while it loads, then 1,
     * or 0 again when it fails, which gives null.
     */
    suspend fun loadDrawable(context: Context): Drawable? {
        mode.intValue = 2
        val result = try {
            SingletonImageLoader.get(context).execute(ImageRequest.Builder(context).data(big).build())
        } catch (e: CancellationException) {
            mode.intValue = 0
            throw e
        }
        val drawable = (result as? SuccessResult)?.image?.asDrawable(context.resources)
        mode.intValue = if (drawable != null) 1 else 0
        if (drawable != null) size = IntSize(drawable.intrinsicWidth, drawable.intrinsicHeight)
        return drawable
    }

    override fun getSize(context: Context): Long = size.packedValue

    override suspend fun getDrawable(context: Context, isHd: Boolean): Drawable {
        val request = ImageRequest.Builder(context).data(if (isHd) big else small).build()
        val result = SingletonImageLoader.get(context).execute(request)
        return (result as? SuccessResult)?.image?.asDrawable(context.resources)
            ?: error("Texture $id could not be loaded")
    }

    private fun checkDownloaded(context: Context) {
        if (mode.intValue == 2) return
        val cached = SingletonImageLoader.get(context).diskCache?.openSnapshot(big)?.use { true } ?: false
        mode.intValue = if (cached) 1 else 0
    }

    override fun equals(other: Any?): Boolean = other is ImageItem3 && other.id == id

    override fun hashCode(): Int = id
}
