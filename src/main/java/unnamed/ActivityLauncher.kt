/*
 * Registers a one-shot activity-result callback for an AlbumBuilder and launches it. launch gets a
 * launcher from a subclass, passes the builder as its input, and the callback hands the result to
 * the builder and then unregisters. The subclasses differ only in which ActivityResultRegistry
 * they use: the fragment's or its host activity's, a ComponentActivity's, or that of a
 * FragmentActivity found in a Context or at the top of ActivityStack. Each registration gets a
 * fresh random key, so overlapping launches never share a registry entry.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.annotation.MainThread
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.ralbenex.album.api.DefaultActivityResultContract
import java.util.UUID

sealed class ActivityLauncher {
    @MainThread
    fun launch(builder: AlbumBuilder<*>) {
        // Declared before registering because the callback needs the launcher to unregister it,
        // but the launcher only exists once register returns; the lambda reads the variable when
        // the result arrives, and by then it has been set.
        var launcher: ActivityResultLauncher<IntentProvider>? = null
        val registered =
            registerForResult(DefaultActivityResultContract()) { result -> onLaunchResult(builder, launcher, result) }
        launcher = registered
        registered.launch(builder)
    }

    abstract val context: Context

    abstract fun <I, O> registerForResult(
        contract: ActivityResultContract<I, O>,
        callback: ActivityResultCallback<O>
    ): ActivityResultLauncher<I>

    class FragmentLauncher(private val fragment: Fragment) : ActivityLauncher() {
        override val context: Context
            get() = fragment.requireContext()

        override fun <I, O> registerForResult(
            contract: ActivityResultContract<I, O>, callback: ActivityResultCallback<O>
        ): ActivityResultLauncher<I> {
            val registry = if (fragment is ActivityResultRegistryOwner) {
                fragment.activityResultRegistry
            } else {
                fragment.requireActivity().activityResultRegistry
            }
            return registry.register(UUID.randomUUID().toString(), contract, callback)
        }
    }

    class ComponentActivityLauncher(private val activity: ComponentActivity) : ActivityLauncher() {
        override val context: Context
            get() = activity

        override fun <I, O> registerForResult(
            contract: ActivityResultContract<I, O>, callback: ActivityResultCallback<O>
        ): ActivityResultLauncher<I> {
            val registry = activity.activityResultRegistry
            return registry.register(UUID.randomUUID().toString(), contract, callback)
        }
    }

    class ContextLauncher(override val context: Context) : ActivityLauncher() {

        private fun getActivity(context: Context): FragmentActivity? {
            var context = context
            // Unwraps ContextWrapper layers through baseContext, e.g. a theme wrapper around a
            // FragmentActivity yields that activity after one step; a plain Activity ends the
            // search, since it is itself a wrapper and unwrapping it would step past the activity.
            while (context !is FragmentActivity) {
                if (context is Activity) {
                    return null
                }
                if (context !is ContextWrapper) {
                    return null
                }
                context = context.baseContext
            }
            return context
        }

        override fun <I, O> registerForResult(
            contract: ActivityResultContract<I, O>, callback: ActivityResultCallback<O>
        ): ActivityResultLauncher<I> {
            val activity = getActivity(context) ?: ActivityStack.getTopActivity() as? FragmentActivity
            if (activity == null) {
                // report cannot return normally here, since activity is used as non-null right
                // after this check.
                ErrorReporter4.report("Not find FragmentActivity")
            }
            return ComponentActivityLauncher(activity).registerForResult(contract, callback)
        }
    }

    companion object {
        private fun onLaunchResult(
            builder: AlbumBuilder<*>, launcher: ActivityResultLauncher<IntentProvider>?, result: ActivityResult
        ) {
            builder.onResult(result)
            // The registration has no LifecycleOwner, so this unregister is what removes the entry
            // once the result has been delivered.
            launcher?.unregister()
        }
    }
}
