package unnamed

import android.content.Context
import java.io.File

/**
 * Stand-in for Play Feature Delivery's split install at start-up: no app store delivers feature
 * modules here, so the install only checks the splits the installed package already carries and
 * succeeds when each of them can be read.
 */
object DynamicFeatureCompat {

    fun isInstalled(context: Context): Boolean =
        context.applicationInfo.splitSourceDirs.orEmpty().all { File(it).canRead() }
}
