/*
 * Provides a callback contract for API calls and a base implementation that shows toasts and a
 * spinning progress HUD on whichever activity is on top of ActivityStack. displayProgress builds
 * or reuses the HUD and registers the callback as an observer of that activity's lifecycle. On
 * pause or destroy the callback calls release, which hides the HUD, drops it and unregisters.
 * Every UI step swallows its exceptions, so a failed toast or HUD never reaches the caller.
 */
package com.ralbenex.account.fragment

import android.app.Activity
import android.widget.Toast
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.ralbenex.accountaervice.moudle.BaseModel
import com.kaopiz.kprogresshud.KProgressHUD

import unnamed.ActivityStack
import unnamed.ToastUtils

class BaseHelper {

    interface ApiCallback<T : BaseModel> {
        fun onSuccess(model: T)
        fun onError(code: Int, errorMsg: String)
        fun hideProgress()
        fun displayProgress()
        fun showToast(msg: String)
        fun showToastRes(msgId: Int)
    }


    abstract class BaseCallback<T : BaseModel> @JvmOverloads constructor(val showProgress: Boolean = true) :
        ApiCallback<T>, DefaultLifecycleObserver {

        var progressHud: KProgressHUD? = null

        private var observedLifecycle: Lifecycle? = null

        /**
         * Empty defaults let subclasses override only the results they handle.
         */
        override fun onSuccess(model: T) {
        }

        override fun onError(code: Int, errorMsg: String) {
        }

        override fun showToast(msg: String) {
            try {
                val topActivity = ActivityStack.getTopActivity()
                // A null or finishing top activity means the toast is dropped silently.
                topActivity?.takeIf { !it.isFinishing }?.let { ToastUtils.showText(it, msg, Toast.LENGTH_SHORT) }
            } catch (ignore: Exception) {
            }
        }

        override fun showToastRes(msgId: Int) {
            try {
                val topActivity = ActivityStack.getTopActivity()
                topActivity?.takeIf { !it.isFinishing }?.let { ToastUtils.showTextRes(it, msgId, Toast.LENGTH_SHORT) }
            } catch (ignore: Exception) {
            }
        }

        override fun displayProgress() {
            try {
                val topActivity: Activity? = ActivityStack.getTopActivity()
                topActivity?.takeIf {
                    !it.isFinishing && it is AppCompatActivity && showProgress
                }?.let {
                    // An existing HUD is shown by the show() call in this condition and kept if
                    // that returns non-null; a null HUD, or a null result, creates a new HUD on
                    // the current top activity.
                    if (progressHud == null || progressHud?.show() == null) {
                        progressHud = KProgressHUD.create(it)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setCancellable(true)
                            .setAnimationSpeed(1)
                            .setDimAmount(0.2f)
                        progressHud?.show()
                    }
                    (it as AppCompatActivity).lifecycle.addObserver(this)
                    observedLifecycle = it.lifecycle
                }
            } catch (ignore: Exception) {
            }
        }

        override fun hideProgress() {
            try {
                // Only a showing HUD is dismissed, and the reference is kept for reuse.
                progressHud?.takeIf { it.isShowing }?.also {
                    progressHud?.dismiss()
                }
            } catch (ignore: Exception) {
            }

        }

        /**
         * A second call does nothing more, since each field is null after the first.
         */
        fun release() {
            try {
                hideProgress()
                progressHud = null
                observedLifecycle?.removeObserver(this)
                observedLifecycle = null
            } catch (ignore: Exception) {
            }

        }

        @CallSuper
        override fun onCreate(owner: LifecycleOwner) {
            super.onCreate(owner)
        }

        @CallSuper
        override fun onDestroy(owner: LifecycleOwner) {
            super.onDestroy(owner)
            release()
        }

        /**
         * Pausing releases the HUD, so the spinner does not outlive the visible activity; a later
         * displayProgress creates and registers again.
         */
        @CallSuper
        override fun onPause(owner: LifecycleOwner) {
            super.onPause(owner)
            release()
        }

        @CallSuper
        override fun onResume(owner: LifecycleOwner) {
            super.onResume(owner)
        }

        @CallSuper
        override fun onStart(owner: LifecycleOwner) {
            super.onStart(owner)
        }

        @CallSuper
        override fun onStop(owner: LifecycleOwner) {
            super.onStop(owner)
        }
    }
}
