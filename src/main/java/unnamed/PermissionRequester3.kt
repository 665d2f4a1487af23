/*
 * Implements ModuleInstaller so that every permission query and request answers false, the request
 * flow reports a single error, and the two retry delays are zero. The remaining members defer to
 * ModuleInstaller's own implementations.
 */
package unnamed

import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

open class PermissionRequester3 : ModuleInstaller {
  override fun requestPermissionsFlow(
    context: Context,
    permissions: Array<String>,
    launcher: ActivityResultLauncher<IntentSenderRequest>
  ): Flow<InstallState> {
    // The flow emits exactly one InstallState.Error with code 0, then completes, so collectors
    // never see another state.
    return flowOf(InstallState.Error(0, null))
  }


  override fun isGranted(context: Context): Boolean {
    return false
  }

  override fun hasPermissions(context: Context, vararg permissions: String): Boolean {
    return false
  }

  override fun shouldShowRationale(context: Context): Boolean {
    return false
  }

  override fun onPermissionDenied(context: Context, permission: String) {
    super.onPermissionDenied(context, permission)
  }

  /**
   * Adds no check of its own around block; the result comes from ModuleInstaller's implementation.
   */
  override fun <T> runWithPermission(context: Context, permission: String, block: () -> T): T {
    return super.runWithPermission(context, permission, block)
  }

  override fun getTimeout(): Long {
    return super.getTimeout()
  }

  override fun getDelayFor(attempt: Int): Long {
    return super.getDelayFor(attempt)
  }

  override fun getRetryDelay(): Long {
    return 0
  }

  /**
   * Returns zero for every attempt, so waits built from this value add no delay.
   */
  override fun getMaxDelay(attempt: Int): Long {
    return 0
  }

  override fun getResultCodeOf(event: InstallState.Error): Int {
    return super.getResultCodeOf(event)
  }

  /**
   * Returns false at once without suspending or prompting.
   */
  override suspend fun requestPermissions(context: Context, permissions: Array<String>): Boolean {
    return false
  }
}
