/*
 * Ties an installed callback's teardown to a lifecycle owner, and wraps the AndroidX compat
 * helpers for colors, drawables and typed Parcelable reads from intents, bundles and parcels.
 * installFor builds a DisposableCallback, hands it to the setup code, stores what that code
 * returns and registers an observer so that onDestroy tears it down. The function it returns does
 * the same teardown on demand. DisposableCallback runs its teardown at most once, and only after a
 * non-null result is set.
 */
package com.ralbenex.commont.utils

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.MainThread
import androidx.compose.ui.node.Ref
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import androidx.core.os.BundleCompat
import androidx.core.os.ParcelCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import unnamed.LogUtils2

object CompatibilityCompatEx {

    @MainThread
    fun <T> installFor(
        owner: LifecycleOwner,
        createCallback: (() -> Unit) -> T,
        uninstall: (T) -> Unit
    ): () -> Unit {
        LogUtils2.log("installFor")
        // An owner that is already destroyed would never deliver onDestroy, so nothing is
        // installed and a no-op is returned.
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            LogUtils2.log("installFor lifecycle.currentState == Lifecycle.State.DESTROYED")
            return {}
        }

        val observerRef: Ref<DefaultLifecycleObserver> = Ref()
        val disposableCallback = DisposableCallback<T> { result ->
            LogUtils2.log("installFor uninstall")
            uninstall(result)
            observerRef.value?.let {
                LogUtils2.log("installFor uninstall removeObserver")
                owner.lifecycle.removeObserver(it)
            }
        }
        // createCallback receives the disposer before its result exists; calling it during
        // createCallback does nothing, because dispose needs a non-null result.
        disposableCallback.setResult(createCallback(disposableCallback))

        if (disposableCallback.isDisposed()) {
            LogUtils2.log("installFor uninstall.isDisposed()")
            disposableCallback.dispose()
            return {}
        }

        val lifecycleObserver = object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                LogUtils2.log("installFor uninstall onDestroy")
                disposableCallback.dispose()
            }
        }
        owner.lifecycle.addObserver(lifecycleObserver)

        // The observer is stored after registration, and the teardown lambda reads observerRef
        // only when it runs, so a later dispose finds the observer and unregisters it.
        observerRef.value = lifecycleObserver

        // Invoking the returned value disposes: uninstall runs once with the stored result and the
        // observer is removed, and any later call or later onDestroy does nothing.
        return disposableCallback
    }

    /**
     * Api any level compatibility
     */
    fun getColorCompat(context: Context, @ColorRes colorRes: Int) = ContextCompat.getColor(context, colorRes)
    fun getDrawableCompat(context: Context, @DrawableRes drawableRes: Int): Drawable? = ContextCompat.getDrawable(context, drawableRes)
    inline fun <reified T : Parcelable> getParcelableExtraCompat(intent: Intent, name: String?) = IntentCompat.getParcelableExtra(intent, name, T::class.java)

    inline fun <reified T : Parcelable> getParcelableArrayListCompat(bundle: Bundle, key: String?) = BundleCompat.getParcelableArrayList(bundle, key, T::class.java)
    inline fun <reified T : Parcelable> getParcelableCompat(bundle: Bundle, key: String?) = BundleCompat.getParcelable(bundle, key, T::class.java)


    /**
     * Copies the typed array into a new Array<T>, casting each element, and uses the class loader
     * of T for unparceling.
     */
    inline fun <reified T : Parcelable> readParcelableArray(parcel: Parcel) : Array<T>? {
        return ParcelCompat.readParcelableArrayTyped(parcel, T::class.java.classLoader, T::class.java)
            ?.let { array -> Array(array.size) { array[it] as T } }
    }

    inline fun <reified K : Any, reified V : Any> readMap(parcel: Parcel, outVal: MutableMap<K, V>, loader: ClassLoader? = null) {
        ParcelCompat.readMap(parcel, outVal, loader, K::class.java, V::class.java)
    }

    inline fun <reified T : Parcelable> readParcelable(parcel: Parcel): T? {
        return ParcelCompat.readParcelable(parcel, T::class.java.classLoader, T::class.java)
    }

    class DisposableCallback<T>(callback: (T) -> Unit) : (() -> Unit) {
        private var result: T? = null
        private var callback: ((T) -> Unit)? = callback

        fun getResult(): T? = result

        fun setResult(result: T?) {
            this.result = result
        }

        /**
         * The callback is cleared before it runs, so a dispose triggered from inside it returns
         * without running it a second time.
         */
        fun dispose() {
            val callback = callback
            val result = result
            if (callback != null && result != null) {
                this.callback = null
                callback(result)
            }
        }

        fun isDisposed() = callback == null

        override operator fun invoke() = dispose()

    }
}
