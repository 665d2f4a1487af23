/*
 * Base for a delegate that drives a data-bound view for a fragment, receiving lifecycle events as
 * an observer and loading-indicator calls through ViewCallbacks. initialize must run before any
 * other use: it fills the lateinit fields and then builds the binding through the subclass's
 * createBinding. The loading dialog is resolved lazily, preferring one passed in and otherwise
 * asking the hosting BaseActivity.
 */
package com.ralbenex.commont.base

import android.content.Context

import androidx.databinding.ViewDataBinding
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.dialog.LoadDialog

import kotlinx.coroutines.CoroutineScope

import unnamed.ViewCallbacks

abstract class SimpleFragmentDelegate<DB : ViewDataBinding> : ViewCallbacks, DefaultLifecycleObserver {

    lateinit var context: FragmentActivity
    lateinit var coroutineScope: CoroutineScope
    lateinit var onBack: () -> Unit
    lateinit var dataBinding: DB

    /**
     * Until initialize runs this yields null, so getLoadDialog returns null instead of throwing.
     */
    var loadDialog: Lazy<LoadDialog?> = lazy { null }

    fun initialize(
        context: FragmentActivity,
        coroutineScope: CoroutineScope,
        loadDialog: LoadDialog? = null,
        onBack: () -> Unit
    ) {
        this.context = context
        this.coroutineScope = coroutineScope
        this.onBack = onBack
        // Wrapped in lazy so the activity's dialog is looked up only on first use; a host that is
        // not a BaseActivity gives null.
        this.loadDialog = loadDialog?.let { lazy { it } }
            ?: lazy { (context as? BaseActivity<*>)?.getLoadDialog() }
        // Runs last, so a createBinding override can already read context, coroutineScope and
        // onBack.
        dataBinding = createBinding(context)
    }

    abstract fun createBinding(context: Context): DB

    override fun getLoadDialog(): LoadDialog? = loadDialog.value

    override fun showLoad(message: String?, cancel: Boolean) {
        super.showLoad(message, cancel)
    }

    override fun showLoadRes(res: Int?, progress: Boolean) {
        super.showLoadRes(res, progress)
    }

    override fun hideLoad() {
        super.hideLoad()
    }

    override fun setCancelable2(cancel: Boolean) {
        super.setCancelable2(cancel)
    }

    override fun hideLoading() {
        super.hideLoading()
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }


}
