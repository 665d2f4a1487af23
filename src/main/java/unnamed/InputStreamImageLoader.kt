/*
 * Turns an InputStream held in an InputState into a Compose painter whose image arrives later.
 * supports checks only the value's type. createPainter keeps one AsyncImagePainter per stream and
 * decodes the stream on the IO dispatcher inside an effect keyed on that same stream. When
 * state.text is non-empty, a classpath image named by it is set before decoding. The stream is
 * closed afterwards only when state.enabled is true.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.loadImageBitmap
import com.lt.load_the_image.painter.AsyncImagePainter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.InputStream

class InputStreamImageLoader : PainterProvider {

    override fun supports(state: InputState): Boolean = state.value is InputStream

    @Composable
    override fun createPainter(state: InputState): Painter? {
        val data = state.value
        if (data !is InputStream) return null

        // Because both the painter and the effect are keyed on the stream, recomposition reuses
        // them, while a different stream gets a fresh painter and a new load.
        val p = remember(data) { AsyncImagePainter() }

        LaunchedEffect(data) {
            withContext(Dispatchers.IO) {
                if (state.text.isNotEmpty()) {
                    p.a().value = LoadTheImageManager.loadFromClasspath(state.text)
                }
                val bitmap = try {
                    loadImageBitmap(data)
                } catch (e: Exception) {
                    if (state.enabled) {
                        try {
                            data.close()
                        } catch (ce: Exception) {
                            e.addSuppressed(ce)
                        }
                    }
                    throw e
                }

                // close the stream after reading when requested
                if (state.enabled) {
                    try {
                        data.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                p.a().value = bitmap
            }
        }
        return p
    }

}
