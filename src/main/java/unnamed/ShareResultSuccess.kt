package unnamed

import android.net.Uri
import com.ralbenex.exporter.R

/** A finished share of the exported file at [uri]; [persistent] when that file came from the export cache. */
class ShareResultSuccess(val uri: Uri, val persistent: Boolean) : BeautyParam(R.string.share_result_success)
