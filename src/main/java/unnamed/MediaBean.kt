/*
 * Holds an optional media file together with two mutable boolean flags that both default to false.
 */
package unnamed

import androidx.compose.runtime.internal.StabilityInferred
import com.ralbenex.album.datasource.bean.MediaFile

@StabilityInferred(parameters = 0)
data class MediaBean(var mediaFile: MediaFile?, var vertical: Boolean = false, var horizontal: Boolean = false)
