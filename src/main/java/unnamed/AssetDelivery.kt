package unnamed

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.guava.await

/**
 * On-demand delivery of asset packs: which packs are on the device, their states, and fetching or
 * removing them.
 */
interface AssetDelivery {

    /** The pack's file on the device, or null when it is not there. */
    fun getFile(name: String): CachedFile?

    fun addListener(listener: PackStateListener)

    fun removeListener(listener: PackStateListener)

    fun clearListeners()

    fun getSnapshot(packNames: List<String>): PackStates

    fun fetch(packNames: List<String>): ListenableFuture<PackStates>

    fun removePack(name: String): ListenableFuture<Unit>

    fun fetchAsync(packNames: List<String>): ListenableFuture<PackStates>

    /** Suspends until [fetchAsync] completes; its failure is thrown here. */
    suspend fun fetchPacksAwait(packNames: List<String>): PackStates = fetchAsync(packNames).await()

    /**
     * Asks the user through [launcher] to confirm a download that waits for it; false when the
     * delivery has no such download to confirm.
     */
    fun showConfirmation(launcher: ActivityResultLauncher<IntentSenderRequest>): Boolean = false
}
