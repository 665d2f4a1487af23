package com.ralbenex.commont.base.activity

import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.arch.core.util.Function
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.ralbenex.commont.dialog.LoadDialog
import com.ralbenex.commont.liveeventbus.MessageBus
import me.yokeyword.fragmentation.SupportActivity
import unnamed.ViewCallbacks

/**
 * Base of every screen. onCreate builds the content through [setupContentView] (by default the view that
 * [createBinding] gives), sets the title from [getPageTitle] and then calls [onInitUI]; onDestroy hands the binding
 * to [releaseBinding].
 */
abstract class BaseActivity<T> : SupportActivity(), ViewCallbacks {
    companion object {
        /** Taps closer together than this count as one. */
        private const val FAST_CLICK_INTERVAL_MS = 500L
        private var lastClickTime = 0L

        /**
         * True when the previous accepted tap was less than [FAST_CLICK_INTERVAL_MS] ago, so the caller drops this
         * one; otherwise the tap is recorded and false is returned. One window is shared by the whole app.
         */
        @JvmStatic
        fun isFastClick(): Boolean {
            val now = SystemClock.elapsedRealtime()
            if (lastClickTime != 0L && now - lastClickTime < FAST_CLICK_INTERVAL_MS) {
                return true
            }
            lastClickTime = now
            return false
        }

        /** Starts the fast-click window now, so taps in the next [FAST_CLICK_INTERVAL_MS] are dropped. */
        @JvmStatic
        fun markClick() {
            lastClickTime = SystemClock.elapsedRealtime()
        }

        /** Sets a click listener that drops fast repeated taps. */
        @JvmStatic
        fun setClickListener(view: View, listener: View.OnClickListener) {
            view.setOnClickListener {
                if (!isFastClick()) listener.onClick(it)
            }
        }
    }

    private var binding: T? = null
    private var loadDialog: LoadDialog? = null
    private var uriCallback: ((Uri?) -> Unit)? = null
    private var launchCount = 0
    private val contentLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val callback = uriCallback
        uriCallback = null
        callback?.invoke(uri)
    }

    /** Null before [setupContentView] has run and after onDestroy. */
    @Suppress("UNCHECKED_CAST")
    fun getBinding(): T = binding as T

    abstract fun createBinding(inflater: LayoutInflater, bundle: Bundle?): T?

    abstract fun releaseBinding(binding: T)

    /** Creates the binding and, when it is a view, makes it the content. */
    open fun setupContentView(bundle: Bundle?) {
        val created = createBinding(layoutInflater, bundle)
        binding = created
        if (created is View) setContentView(created)
    }

    /** Called once the content is set, with the saved state. */
    open fun onInitUI(bundle: Bundle?) {
    }

    /** The title of the screen; the manifest label unless a screen names its own. */
    open fun getPageTitle(): String = title?.toString().orEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupContentView(savedInstanceState)
        title = getPageTitle()
        onInitUI(savedInstanceState)
        observeMessageBus()
    }

    /** Shows the toasts MessageBus posts for this screen (a text or a string id). */
    private fun observeMessageBus() {
        MessageBus.INSTANCE.toastBus.observe(this) { event ->
            if (!event.isTarget(this)) return@observe
            when (val message = event.obj) {
                is String -> showToast(message)
                is Int -> showToast(message)
            }
        }
    }

    override fun onDestroy() {
        loadDialog?.takeIf { it.isShowing }?.dismiss()
        loadDialog = null
        binding?.let { releaseBinding(it) }
        binding = null
        super.onDestroy()
    }

    override fun getLoadDialog(): LoadDialog? {
        if (isFinishing || isDestroyed) return null
        return loadDialog ?: LoadDialog(this).also { loadDialog = it }
    }

    @JvmOverloads
    fun showToast(@StringRes strRes: Int, duration: Int = Toast.LENGTH_SHORT) {
        Toast.makeText(this, strRes, duration).show()
    }

    /** Open, so a base page may show its toasts its own way (BaseToolBarActivity). */
    open fun showToast(text: String) = showToast(text, Toast.LENGTH_SHORT)

    fun showToast(text: String, duration: Int) {
        Toast.makeText(this, text, duration).show()
    }

    /** Lets the user pick content of the MIME type; the callback gets its uri, or null when cancelled. */
    fun requestUri(type: String, callback: (Uri?) -> Unit) {
        uriCallback = callback
        contentLauncher.launch(type)
    }

    /**
     * Starts [contract] with [input] at any point of the lifecycle; the callback gets the result once, after which
     * the registration is dropped.
     */
    fun <I, O> launchForResult(input: I, contract: ActivityResultContract<I, O>, callback: (O) -> Unit) {
        var launcher: ActivityResultLauncher<I>? = null
        launcher = activityResultRegistry.register("launchForResult#${launchCount++}", contract) { result ->
            launcher?.unregister()
            callback(result)
        }
        launcher.launch(input)
    }

    /** Lets the user pick an image; the callback gets its uri, or null when cancelled. */
    open fun registerUriCallback(callback: Function<Uri?, Unit>) {
        requestUri("image/*") { callback.apply(it) }
    }

    /** The window's insets controller once the decor view is attached; null before that. */
    val currentInsetsController: WindowInsetsControllerCompat?
        get() = ViewCompat.getWindowInsetsController(window.decorView)

    /** The editors' full-screen bars: the navigation bar is hidden and comes back on a swipe. */
    open fun applyInsetsController(controller: WindowInsetsControllerCompat) {
        controller.hide(WindowInsetsCompat.Type.navigationBars())
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}
