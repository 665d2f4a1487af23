package unnamed

import android.net.Uri
import com.ralbenex.commont.source.VideoSource

/** One saved export: the video it came from, the settings it was encoded with and where it was saved. */
data class ExportOutput(val source: VideoSource, val parameter: ExportParameter, val uri: Uri)
