/*
 * Turns the Activity Result callback into a suspending call. withLauncher must set the launcher
 * before awaitResult runs. awaitResult stores a fresh deferred in the shared field and launches
 * the Intent. onActivityResult then completes that deferred to resume the caller.
 */
package com.ralbenex.account.newSubscribe

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ActivityResultCallbackDeferred : ActivityResultCallback<ActivityResult> {

    var deferred: CompletableDeferred<ActivityResult>? = null

    lateinit var launcher: ActivityResultLauncher<Intent>


    // Launches the intent on the main thread and suspends until onActivityResult completes the deferred.
    suspend fun awaitResult(intent: Intent): ActivityResult = withContext(Dispatchers.Main) {
        val deferred = CompletableDeferred<ActivityResult>()
        // Kept in the field so onActivityResult can reach it, and a later call replaces it, so
        // only the newest deferred receives a result.
        this@ActivityResultCallbackDeferred.deferred = deferred

        // Throws UninitializedPropertyAccessException if withLauncher has not been called.
        launcher.launch(intent)

        deferred.await()
    }

    fun withLauncher(launcher: ActivityResultLauncher<Intent>): ActivityResultCallbackDeferred {
        this.launcher = launcher
        return this
    }


    fun unregisterLauncher() {
        // Skips unregistering when withLauncher never ran, since reading the lateinit property
        // would throw.
        if (::launcher.isInitialized) {
            launcher.unregister()
        }
    }

    override fun onActivityResult(result: ActivityResult) {
        deferred?.let {
            // A result arriving after the deferred is already completed is ignored.
            if (!it.isCompleted) {
                it.complete(result)
            }
        }
    }
}
