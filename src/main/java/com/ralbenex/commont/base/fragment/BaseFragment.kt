/*
 * Holds a generic content object for the fragment's view lifetime and forwards UI services to the
 * hosting activity. In onCreateView the subclass builds the content, gets onContentCreated, then
 * turns the content into the root view. In onDestroyView the base teardown runs first, then
 * onContentDestroyed, then the content is cleared. Toasts, the load dialog and URI requests are
 * passed to the host when it is a BaseActivity. Otherwise they do nothing, return null, or answer
 * null at once. Back presses and closePage both pop this fragment.
 */
package com.ralbenex.commont.base.fragment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.arch.core.util.Function
import androidx.core.content.ContextCompat
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.dialog.LoadDialog
import me.yokeyword.fragmentation.SupportActivity
import me.yokeyword.fragmentation.SupportFragment
import unnamed.ViewCallbacks

abstract class BaseFragment<Content> : SupportFragment(), ViewCallbacks {
    companion object {
        internal const val defaultKey = "DEFAULT_KEY"
    }

    /**
     * Non-null only from onCreateView until onDestroyView, and only when createContent returned a
     * value.
     */
    var content: Content? = null
        private set

    abstract fun createContent(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): Content?

    abstract fun createContentView(content: Content): View?

    override fun onLazyInitView(bundle: Bundle?) {
        super.onLazyInitView(bundle)
        // initData runs only after super.onLazyInitView has returned, and gets the same bundle, which may be
        // null.
        initData(bundle)
    }

    abstract fun initData(savedInstanceState: Bundle?)

    open fun onContentCreated(content: Content) {}
    open fun onContentDestroyed(content: Content) {

    }

    fun bindBackClick(backView: View) {
        BaseActivity.setClickListener(backView) {
            pop()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // When createContent returns null, neither onContentCreated nor createContentView runs,
        // and the fragment has no view.
        content = createContent(inflater, container, savedInstanceState)
        content?.let { onContentCreated(it) }

        return content?.let { createContentView(it) }
    }

    override fun onDestroyView() {
        // The superclass teardown runs before the hook, and content is still set while
        // onContentDestroyed runs.
        super<SupportFragment>.onDestroyView()
        content?.let { onContentDestroyed(it) }
        content = null
    }

    open fun getBaseActivity(): BaseActivity<*>? {
        // Null when the host is not a BaseActivity, so the forwarding methods below then have no
        // effect.
        return _mActivity as? BaseActivity<*>
    }

    val supportActivity: SupportActivity
        get() = _mActivity

    @JvmOverloads
    fun showToast(@StringRes strRes: Int, duration: Int = Toast.LENGTH_SHORT) {
        getBaseActivity()?.showToast(strRes, duration)
    }

    @JvmOverloads
    fun showToast(text: String, duration: Int = Toast.LENGTH_SHORT) {
        getBaseActivity()?.showToast(text, duration)
    }

    /** Leaves this page: pops it off its container's back stack. */
    open fun closePage() {
        pop()
    }

    /**
     * Returning true after pop consumes every back press, so the activity never handles it itself.
     */
    override fun onBackPressedSupport(): Boolean {
        pop()
        return true
    }

    fun requireContent(): Content {
        // Throws outside the view lifetime, such as in initData before onCreateView or after
        // onDestroyView, and also when createContent returned null.
        return content ?: throw NullPointerException(javaClass.canonicalName + " not create content!")
    }

    override fun showLoadRes(@StringRes messageId: Int?, canCancel: Boolean) {
        getBaseActivity()?.showLoadRes(messageId, canCancel)
    }

    override fun showLoad(message: String?, canCancel: Boolean) {
        getBaseActivity()?.showLoad(message, canCancel)
    }

    override fun getLoadDialog(): LoadDialog? {
        return getBaseActivity()?.getLoadDialog()
    }

    override fun hideLoad() {
        getBaseActivity()?.hideLoad()
    }

    override fun cancelLoad() {
        getBaseActivity()?.cancelLoad()
    }

    override fun setCancelable2(boolean: Boolean) {
        getBaseActivity()?.setCancelable2(boolean)
    }

    @ColorInt
    fun getColorFromRes(@ColorRes colorRes: Int): Int {
        return ContextCompat.getColor(_mActivity, colorRes)
    }

    /**
     * Without a BaseActivity host the callback is invoked synchronously with null instead of
     * waiting for a result.
     */
    fun requestUri(type: String, callback: (uri: Uri?) -> Unit) {
        val activity = getBaseActivity()
        if (activity == null) {
            callback.invoke(null)
            return
        }
        activity.requestUri(type) { callback(it) }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        try {
            super.onHiddenChanged(hidden)
        } catch (e: Exception) {
            // Failures while switching the hidden state are ignored
        }
    }

    /**
     * Uses the same fallback as requestUri: with no BaseActivity host the callback is applied with
     * null.
     */
    fun registerUriCallback(callback: Function<Uri?, Unit>) {
        val activity = getBaseActivity()
        if (activity == null) {
            callback.apply(null)
            return
        }
        activity.registerUriCallback(callback)
    }

    /**
     * Calls activity.registerUriCallback, the same as registerUriCallback, with the same null
     * fallback.
     */
    fun registerUriReceiver(callback: Function<Uri?, Unit>) {
        val activity = getBaseActivity()
        if (activity == null) {
            callback.apply(null)
            return
        }
        activity.registerUriCallback(callback)

    }
}
