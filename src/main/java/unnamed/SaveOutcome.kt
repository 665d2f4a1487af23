package unnamed

import android.net.Uri

/**
 * A finished export: where the file is, and whether the exported file was reused from the export
 * cache instead of being encoded again.
 */
interface SaveOutcome {
    fun isPersistent(): Boolean
    fun getUri(): Uri
}
