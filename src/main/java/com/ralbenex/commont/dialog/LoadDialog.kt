/*
 * Shows a modal loading dialog with an optional message, a tappable loadTag view, dimming and an
 * optional delayed fade-in, and links it to coroutines so that cancelling the dialog cancels the
 * awaited work. Every show entry point passes through showInternal, which stores the message,
 * string resource, dim choice and delay, applies them and shows the window. showWithFade and
 * applyDimState then read those same fields. The run helpers switch to the main dispatcher, show
 * the dialog and run the action. A finally block then restores the loadTag view, the listeners and
 * the non-cancellable state, and dismisses the dialog.
 */
package com.ralbenex.commont.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.MainThread
import androidx.annotation.StringRes
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.R
import com.ralbenex.commont.base.dialog.BaseDialog
import com.ralbenex.commont.databinding.DialogLoadingBinding
import kotlin.coroutines.resume
import kotlin.time.Duration
import kotlinx.coroutines.*
import unnamed.LoadView
import unnamed.LogUtils2

/**
 * Implements LoadView, so callers using that interface reach the same showInternal path; loadTag
 * is the view that showLoadSpinner controls and that can be tapped to cancel.
 */
class LoadDialog(context: Context) : BaseDialog<DialogLoadingBinding>(context), LoadView {
    private companion object {
        const val HIDDEN_VISIBILITY = View.GONE
    }

    init {
        // The dialog starts non-cancellable; the run helpers, awaitCancel and showWithCancelAction
        // turn cancelling on only while they wait, then switch it back off.
        setCancelable(false)
    }

    private val activity = context as? Activity
    /**
     * Pending state that showInternal writes before every show; a delay of zero or less means the
     * dim applies at once at full opacity, while a larger delay keeps the dialog transparent and
     * undimmed until it ends.
     */
    private var delayMillis = 0L
    private var message: String? = null
    @StringRes
    private var messageRes: Int? = null
    private var dimEnabled = true
    override fun getLayoutId(): Int = R.layout.dialog_loading
    override fun getBackgroundResource(): Int = com.ralbenex.commont.R.color.transparent
    /**
     * Null hides the message view rather than writing empty text; setMessageRes follows the same
     * rule.
     */
    private fun setMessageText(text: String?) {
        if (text == null) {
            hideMessage()
            return
        }
        getMessageView().text = text
    }

    private fun applyPendingState() {
        // A non-null message wins over messageRes because setMessageText returns Unit, so the
        // elvis branch runs only when message is null; when both are null, neither setter runs and
        // the message view keeps its previous text and visibility.
        message?.let(::setMessageText) ?: messageRes?.let(::setMessageRes)
        // With a delay, dimming is left to the coroutine in showWithFade, so the screen is not
        // darkened before the dialog fades in.
        if (delayMillis <= 0) {
            applyDimState()
        }
    }

    fun clearNotFocusableFlag(window: Window?) {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    /**
     * The cancel view carries the message, and any text written through it also makes it
     * visible.
     */
    fun getMessageView(): TextView {
        val loadingBinding = getBinding()
        if (loadingBinding.cancel.visibility != View.VISIBLE) {
            loadingBinding.cancel.visibility = View.VISIBLE
        }
        return loadingBinding.cancel
    }

    fun setNotFocusableFlag(window: Window?) {
        window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    fun showWithFade() {
        if (delayMillis <= 0L) {
            // 直接全显示
            getBinding().root.apply {
                alpha = 1f
            }
        } else {
            try {
                // Example: a delay of 500 leaves the dialog transparent and undimmed for 500 ms,
                // then the coroutine dims to 0.4 and animates alpha from 0 to 1.
                window?.setDimAmount(0.0f)
                window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                getBinding().root.apply {
                    alpha = 0f
                }
            } catch (e: Exception) {

            }
            // 使用协程延迟显示
            lifecycleScope.launch(Dispatchers.Main) {
                try {
                    delay(delayMillis) // 延迟指定时间
                    ensureActive()
                    // Dimming is applied only after the wait, to match the undimmed window set up
                    // before the launch.
                    applyDimState()
                    // 显示弹窗后执行渐显动画
                    getBinding().root.animate().alpha(1f)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }

    override fun initView() {
        setCanceledOnTouchOutside(false)
        // Applies the stored message and, when there is no delay, the dim state, so values stored
        // by showInternal also reach the view set up here.
        applyPendingState()
    }


    fun hideLoadingView() {
        // Does nothing while the dialog is not showing; showLoadingView has the same guard.
        if (!isShowing) {
            return
        }
        getBinding().loadTag.visibility = HIDDEN_VISIBILITY
    }

    fun hideMessage() {
        val loadingBinding = getBinding()
        if (loadingBinding.cancel.visibility == View.VISIBLE) {
            loadingBinding.cancel.visibility = HIDDEN_VISIBILITY
        }
    }

    fun applyDimState() {
        if (dimEnabled) {
            window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // A dim amount of 0.4 together with FLAG_DIM_BEHIND darkens the content behind the
            // dialog; the else branch removes both.
            setDimAmount(0.4f)
        } else {
            setDimAmount(0f)
            window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }

    override fun cancelLoad() {
        // Dialog.cancel runs any OnCancelListener installed by the helpers below, which cancels
        // the waiting work, and then dismisses.
        cancel()
    }
    override fun hideLoad() {

       dismiss()
    }

    fun showLoadingView() {
        if (!isShowing){
            return
        }
        getBinding().loadTag.visibility = View.VISIBLE
    }

    fun setMessageRes(@StringRes messageResId: Int?) {
        if (messageResId == null) {
            hideMessage()
            return
        }
        getMessageView().setText(messageResId)
    }

    fun showAfter(
        mDimEnabled: Boolean,
        delay: Long = 0L) {
        showInternal(dimEnabled = mDimEnabled, delay = delay)
    }

    fun showMessage(
        mMessage: String?,
        mDimEnabled: Boolean = true,
        delay:Long = 0L)
    {
        showInternal(message = mMessage, dimEnabled = mDimEnabled, delay = delay)
    }

    fun showLoadingRes(
        @StringRes mMessageRes: Int?,
        mDimEnabled: Boolean = true,
        delay:Long = 0L)
    {
        showInternal(messageRes = mMessageRes, dimEnabled = mDimEnabled, delay = delay)
    }

    override fun setCancelable2(cancelable: Boolean) {
        // Shows the dialog with no message and no delay, using the flag as the dim choice;
        // cancelability itself is not changed here.
        showAfter(mDimEnabled = cancelable)
    }
    override fun showLoad(message: String?, dimEnabled: Boolean) {
        showMessage(mMessage = message, mDimEnabled = dimEnabled)
    }
    override fun showLoadRes(messageRes: Int?, dimEnabled: Boolean) {
        showLoadingRes(mMessageRes = messageRes, mDimEnabled = dimEnabled)
    }

    fun showInternal(message: String? = null,
                     @StringRes messageRes: Int? = null,
                     dimEnabled: Boolean = true,
                     delay:Long = 0L) {
        // All four fields are set before applyPendingState and showWithFade read them, so each
        // call replaces the previous state; omitted arguments reset to null, null, true and 0.
        this.delayMillis =  delay
        this.message = message
        this.messageRes = messageRes
        this.dimEnabled = dimEnabled

        applyPendingState()
        // The window is shown with FLAG_NOT_FOCUSABLE set, and the flag is cleared right after
        // super.show, so the dialog takes focus only once it is on screen.
        setNotFocusableFlag(window)
        showWithFade()
        super.show()
        clearNotFocusableFlag(window)
    }

    override fun show() {
        showInternal()
    }

    suspend fun <T> runLoading(
        dimEnabled: Boolean = true,
        showLoadSpinner: Boolean = true,
        action: suspend CoroutineScope.() -> T
    ): T? = runWithLoading(message = null,
        messageRes = null,
        dimEnabled = dimEnabled,
        showLoadSpinner = showLoadSpinner,
        action = action)

    suspend fun <T> runWithLoading(
        message: String? = null,
        @StringRes messageRes: Int? = null,
        dimEnabled: Boolean = true,
        showLoadSpinner: Boolean = true,
        action: suspend CoroutineScope.() -> T
    ): T? {
        // Runs on the main dispatcher because it touches views and dialog listeners; the inner
        // coroutineScope is the scope that the cancel listener cancels.
        return withContext(Dispatchers.Main) {
            var result: T? = null
            try {
                coroutineScope {
                    getBinding().loadTag.visibility =
                        if (showLoadSpinner) View.VISIBLE else HIDDEN_VISIBILITY
                    getBinding().loadTag.setOnClickListener {
                        LogUtils2.i2("test","cancel")
                        this@LoadDialog.cancel()
                    }
                    setCancelable(true)
                    // Inside coroutineScope the named cause argument resolves to
                    // CoroutineScope.cancel, so a tap on loadTag or a back press cancels action
                    // with LoadCancelException, which then propagates out of this method after the
                    // finally block.
                    setOnCancelListener {
                        LogUtils2.i2("test","cancel  $this")
                        cancel(cause = LoadCancelException())  // 协程会立即抛出异常
                    }
                    showInternal(message, messageRes, dimEnabled, delay = 0L)
                    result = action()
                }
             } finally {
                 // Runs on success, on failure and on cancellation: it restores loadTag, both
                 // listeners and the non-cancellable state, then dismisses.
                 LogUtils2.i2("test","finally start")
                 getBinding().loadTag.visibility = HIDDEN_VISIBILITY
                 getBinding().loadTag.setOnClickListener(null)
                 setCancelable(false)
                 setOnCancelListener(null)
                 dismiss()

                 LogUtils2.i2("test","finally end")
             }
            // Null here only means that action returned null; errors and cancellation leave by
            // exception.
            return@withContext result
        }

    }

    suspend fun <T> runTimedLoading(
        message: String? = null,
        @StringRes messageRes: Int? = null,
        dimEnabled: Boolean = true,
        isCancel: Duration,
        action: suspend CoroutineScope.() -> T
    ): T? {
        return withContext(Dispatchers.Main) {
            var result: T? = null
            var cancelJob:Job? = null

            coroutineScope {
                try {
                     // Unlike runWithLoading, loadTag starts hidden and the dialog starts
                     // non-cancellable; the click listener is attached now but takes effect only
                     // once the timer shows loadTag.
                     getBinding().loadTag.visibility = HIDDEN_VISIBILITY
                     getBinding().loadTag.setOnClickListener {
                          this@LoadDialog.cancel()
                     }
                     setCancelable(false)
                     setOnCancelListener {
                         cancel(cause = LoadCancelException())  // 协程会立即抛出异常
                     }
                     showInternal(message, messageRes, dimEnabled, delay = 0L)
                   // Example: with isCancel of 3 seconds and an action taking 5 seconds, loadTag
                   // appears after 3 seconds and a tap or back press can cancel; an action
                   // finishing in 1 second never shows it.
                   cancelJob =  launch {
                        delay(isCancel)
                        if (isShowing) {
                            showLoadingView()
                            setCancelable(true)
                        }
                    }

                    result = action()
                } finally {
                    // coroutineScope waits for its children, so without cancelling the timer a
                    // fast action would keep this method suspended until isCancel had elapsed.
                    cancelJob?.cancel()
                    getBinding().loadTag.visibility = HIDDEN_VISIBILITY
                    getBinding().loadTag.setOnClickListener(null)
                    setCancelable(false)
                    setOnCancelListener(null)
                    if(isShowing){
                        dismiss()
                    }
                }
            }
            return@withContext result
        }
    }

    /**
     * This returns at once when the dialog is not showing. Otherwise it suspends until the dialog
     * is cancelled or dismissed.
     */
    suspend fun awaitCancel() {
        if (!isShowing) {
            return
        }
        val loadingBinding = getBinding()
        // Makes loadTag tappable and the dialog cancellable for the duration of the wait.
        loadingBinding.loadTag.visibility = View.VISIBLE
        loadingBinding.loadTag.setOnClickListener { cancel() }
        setCancelable(true)
        suspendCancellableCoroutine<Unit> { continuation ->
            setOnCancelListener {
                continuation.resume(Unit)
            }
            // Dialog.cancel runs the cancel listener and then dismisses, so after a cancel this
            // listener fires once the resume has already happened; the isActive check prevents a
            // second resume, which would throw.
            setOnDismissListener {
                setCancelable(false)
                getBinding().loadTag.visibility = View.INVISIBLE
                getBinding().loadTag.setOnClickListener(null)
                setOnCancelListener(null)
                setOnDismissListener(null)
                if (continuation.isActive) {
                    continuation.resume(Unit)
                }
            }
            // If the awaiting coroutine is cancelled, the dialog is dismissed, which runs the
            // cleanup above; the continuation is no longer active then, so no resume happens.
            continuation.invokeOnCancellation {
                dismiss()
            }
        }
    }

    @MainThread
    fun showWithCancelAction(action: () -> Unit) {
        val loadingBinding = getBinding()
        loadingBinding.loadTag.visibility = View.VISIBLE
        loadingBinding.loadTag.setOnClickListener { cancel() }
        // Cleanup sits in the dismiss listener because Dialog.cancel dismisses after running the
        // cancel listener, so it runs after action on a cancel and also on a plain dismiss.
        setOnDismissListener {
            setCancelable(false)
            setOnCancelListener(null)
            setOnDismissListener(null)
            loadingBinding.loadTag.visibility = HIDDEN_VISIBILITY
            loadingBinding.loadTag.setOnClickListener(null)
        }
        setOnCancelListener {
            action.invoke()
        }
        setCancelable(true)
        // showAfter goes through showInternal, which clears any message and delay left from an
        // earlier call.
        showAfter(mDimEnabled = true)
    }


    suspend fun <T> runTimedLoadingResult(
        dimEnabled: Boolean = true,
        isCancel: Duration,
        action: suspend CoroutineScope.() -> T
    ): Result<T?> = runCatching {
        runTimedLoading(dimEnabled = dimEnabled, isCancel = isCancel, action = action)
    }

    suspend fun <T> runWithLoadingResult(
        dimEnabled: Boolean = true,
        showLoadSpinner: Boolean = true,
        action: suspend CoroutineScope.() -> T
    ): Result<T?> {
        // Same wrapping as runTimedLoadingResult, around runWithLoading without a message.
        return runCatching {
            runWithLoading(null, null, dimEnabled, showLoadSpinner, action)
        }
    }
}
