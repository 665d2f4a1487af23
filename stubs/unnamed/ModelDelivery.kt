// Stand-in for the on-demand model delivery service (an app-store module install that downloads the
// skin segmentation model). No registry serves it and no model ships with the app: the skin mask
// comes from SkinColorSegmenter's colour analysis. So the model counts as installed: an install
// request reports INSTALLED at once, and a confirmation is never needed.
package unnamed

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest

/** One state report of an install session: [status] is one of the constants below. */
class DeliveryState(
    val status: Int,
    val bytesDownloaded: Long = 0L,
    val totalBytes: Long = 0L,
    val errorCode: Int = 0,
) {
    companion object {
        const val PENDING = 1
        const val DOWNLOADING = 2
        const val INSTALLED = 5
        const val FAILED = 6
        const val CANCELED = 7
        const val REQUIRES_USER_CONFIRMATION = 8
    }
}

fun interface DeliveryListener {
    fun onStateChanged(state: DeliveryState)
}

interface DeliveryManagerInterface {
    fun registerListener(listener: DeliveryListener)
    fun unregisterListener(listener: DeliveryListener)
    fun isInstalled(module: String): Boolean
    /** Starts installing [module]; states reach the registered listeners. */
    fun startInstall(module: String)
    fun cancelInstall(module: String)
    /** Asks the user to allow an install that waits for confirmation; false when none waits. */
    fun startConfirmationDialogForResult(module: String, launcher: ActivityResultLauncher<IntentSenderRequest>): Boolean
}

/** The delivery service of this build: every module is already installed. */
class LocalDeliveryManager : DeliveryManagerInterface {
    private val listeners = LinkedHashSet<DeliveryListener>()

    override fun registerListener(listener: DeliveryListener) {
        synchronized(listeners) { listeners.add(listener) }
    }

    override fun unregisterListener(listener: DeliveryListener) {
        synchronized(listeners) { listeners.remove(listener) }
    }

    override fun isInstalled(module: String): Boolean = true

    override fun startInstall(module: String) {
        val current = synchronized(listeners) { listeners.toList() }
        current.forEach { it.onStateChanged(DeliveryState(DeliveryState.INSTALLED)) }
    }

    override fun cancelInstall(module: String) {}

    override fun startConfirmationDialogForResult(
        module: String,
        launcher: ActivityResultLauncher<IntentSenderRequest>
    ): Boolean = false
}
