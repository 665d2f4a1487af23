/*
 * Builds Coil image requests for a preview whose data is an AspectRatio made from maxSize, adding
 * the transformation only when the watermark flag is on. The composable path remembers a request
 * keyed on this instance and the current flag, while loadPreview builds and executes a request
 * through loader. Both paths use the same cache keys, so watermarked and plain variants are cached
 * separately.
 */
package unnamed

import coil3.transform.Transformation

import coil3.ImageLoader
import coil3.request.ImageResult
import coil3.request.ImageRequest
import coil3.request.bitmapConfig
import coil3.request.transformations
import coil3.size.Precision
import android.content.Context
import android.graphics.Bitmap

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

import java.util.UUID

class ExtensionProportionResult(
    val loader: ImageLoader,
    private val transformation: Transformation,
    val maxSize: Long,
    private val uuid: UUID = UUID.randomUUID(),
    val label: String?,
    initialWatermarkEnabled: Boolean = false
) {

    val uuidString: String = uuid.toString()

    /**
     * Compose state, so a composition reading it in rememberPreviewRequest recomposes when the
     * flag changes.
     */
    val watermarkEnabled: MutableState<Boolean> = mutableStateOf(initialWatermarkEnabled)

    @Stable
    @Composable
    fun rememberPreviewRequest(): ImageRequest {
        val context = LocalContext.current
        // Read once here so the remember key changes when the flag toggles, rebuilding the request
        // and cache key.
        val watermarkEnabledSnapshot = watermarkEnabled.value
        return remember(this, watermarkEnabledSnapshot) {
            ImageRequest.Builder(context)
                .data(AspectRatio(maxSize))
                .apply {
                    if (watermarkEnabled.value) {
                        transformations(transformation)
                    }
                }
                .memoryCacheKey(if (watermarkEnabledSnapshot) "$uuidString-watermark" else uuidString)
                .build()
        }
    }

    /**
     * The watermarkEnabled parameter shadows the property, so the state above is ignored here.
     */
    suspend fun loadPreview(context: Context, watermarkEnabled: Boolean, bitmapConfig: Bitmap.Config? = null): ImageResult {
        return ImageRequest.Builder(context)
            .data(AspectRatio(maxSize))
            .apply {
                if (watermarkEnabled) {
                    transformations(transformation)
                }
                // A null config leaves the loader's default bitmap config unchanged.
                bitmapConfig?.let { bitmapConfig ->
                    bitmapConfig(bitmapConfig)
                }
            }
            .memoryCacheKey(if (watermarkEnabled) "$uuidString-watermark" else uuidString)
            // request the exact size, no inexact result
            .precision(Precision.EXACT)
            .build()
            .run { loader.execute(this) }
    }
}
