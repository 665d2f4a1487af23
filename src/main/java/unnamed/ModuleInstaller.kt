package unnamed

import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import kotlinx.coroutines.flow.Flow

/**
 * Installs the on-demand feature modules a page needs and answers whether they are there.
 * InstallStateCodec holds the one in use.
 */
interface ModuleInstaller {

    /** Requests the modules named in [permissions]; the flow emits each install step. */
    fun requestPermissionsFlow(
        context: Context,
        permissions: Array<String>,
        launcher: ActivityResultLauncher<IntentSenderRequest>
    ): Flow<InstallState>

    /** Whether the feature's modules are installed. */
    fun isGranted(context: Context): Boolean

    fun hasPermissions(context: Context, vararg permissions: String): Boolean

    fun shouldShowRationale(context: Context): Boolean

    /** A refused module is logged. */
    fun onPermissionDenied(context: Context, permission: String) {
        Logger3.log("module refused: $permission")
    }

    /** Runs [block] when [permission] (a module) is installed, else throws. */
    fun <T> runWithPermission(context: Context, permission: String, block: () -> T): T {
        check(hasPermissions(context, permission)) { "module $permission is not installed" }
        return block()
    }

    /** How long one install request may take, in milliseconds. */
    fun getTimeout(): Long = 60_000L

    /** The wait before retry [attempt]: the retry delay doubled each attempt, at most getMaxDelay. */
    fun getDelayFor(attempt: Int): Long =
        (getRetryDelay() shl attempt.coerceIn(0, 16)).coerceAtMost(getMaxDelay(attempt))

    fun getRetryDelay(): Long

    fun getMaxDelay(attempt: Int): Long

    /** The result code the install result dialog shows for [event]. */
    fun getResultCodeOf(event: InstallState.Error): Int = event.errorCode

    /** Requests the modules and answers whether all of them are installed afterwards. */
    suspend fun requestPermissions(context: Context, permissions: Array<String>): Boolean
}
