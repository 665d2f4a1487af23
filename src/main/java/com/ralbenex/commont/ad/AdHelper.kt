package com.ralbenex.commont.ad

import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.Drawable
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Base of the ad helpers that fill a container view (banner, native): keeps the container, loads
 * the ad for the activity that shows it and releases the ad when that activity is destroyed.
 */
abstract class AdHelper {

    /** The view the ad goes into; set by [setupContainer]. */
    lateinit var bannerContainer: FrameLayout
        private set

    /** The activity showing the container; null before [setupContainer] or outside an activity. */
    val activity: FragmentActivity?
        get() {
            if (!::bannerContainer.isInitialized) return null
            var context: Context? = bannerContainer.context
            while (context is ContextWrapper && context !is FragmentActivity) context = context.baseContext
            return context as? FragmentActivity
        }

    /** Takes [container] for the ad, with [background] behind it when given, and starts loading. */
    fun setupContainer(container: FrameLayout, background: Drawable?) {
        bannerContainer = container
        if (background != null) container.background = background
        activity?.let { attachLifecycle(it) }
    }

    /** Loads the ad for [lifecycleOwner] and releases it once the owner is destroyed. */
    open fun attachLifecycle(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                release()
            }
        })
        loadAd(lifecycleOwner)
    }

    open fun loadAd(lifecycleOwner: LifecycleOwner) {}

    abstract fun release()

    /** Whether an ad is loaded and can be shown; none is by default. */
    open fun isAdReady(): Boolean = false
}
