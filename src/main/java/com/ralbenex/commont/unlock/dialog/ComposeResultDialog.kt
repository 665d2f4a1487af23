/*
 * Shows a dialog with Compose content and lets a coroutine wait until it closes. The subclass
 * draws Content and calls setResult. Cancel or dismiss then runs the listener the caller supplied,
 * followed by onResult. onResult resumes the waiting showForResult with that value, or with an
 * IllegalStateException if none was set. showForResult swaps its own one-shot onResult in for the
 * call and puts the previous one back afterwards.
 */
package com.ralbenex.commont.unlock.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.activity.ComponentDialog
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Dialog封装类，外部显示dialog使用suspend方法，可以获取用户操作结果
 *
 */
abstract class ComposeResultDialog<RESULT : Any, ContentState : Any>(
    context: Context
) : ComponentDialog(context, 0) {


    /**
     * Created on first use; showForResult fills it before show(), and onCreate attaches it as the
     * window content.
     */
    private val composeView: ComposeView by lazy { ComposeView(context) }

    private var onCancelListener: DialogInterface.OnCancelListener? = null

    private var onDismissListener: DialogInterface.OnDismissListener? = null

    private val cancelListenerWithDone = DialogInterface.OnCancelListener {
        onCancelListener?.onCancel(it)
        onResult()
    }

    private val dismissListenerWithDone = DialogInterface.OnDismissListener {
        onDismissListener?.onDismiss(it)
        onResult()
    }

    // 默认实现
    private var onResult: () -> Unit = {}

    /**
     * This value is never cleared, so a later showForResult without a new setResult resumes with
     * the earlier value.
     */
    private lateinit var result: RESULT

    init {
        // 窗口背景透明
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // The calls go to super because the overrides below only store the caller's listener and
        // keep these wrappers installed.
        super.setOnCancelListener(cancelListenerWithDone)
        super.setOnDismissListener(dismissListenerWithDone)
    }


    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        onCancelListener = listener
    }

    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        onDismissListener = listener
    }

    fun setResult(result: RESULT) {
        this.result = result
    }


    /**
     * Receives the state passed to showForResult.
     */
    @Composable
    abstract fun Content(state: ContentState)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(composeView)
    }

    suspend fun showForResult(state: ContentState): Result<RESULT> {
        return withContext(Dispatchers.Main) {
            val origin = onResult
            runCatching {
                composeView.setContent {
                    Content(state)
                }
                suspendCancellableCoroutine {
                    // Cancelling an Android dialog also dismisses it, so both wrappers call
                    // onResult; this flag lets only the first one resume.
                    var completed: Boolean = false
                    onResult = {
                        //防止多次调用
                        if (!completed) {
                            if (::result.isInitialized) {
                                it.resume(result)
                            } else {
                                it.resumeWithException(IllegalStateException("result is not initialized"))
                            }
                            completed = true
                            // The composition is dropped once the result is delivered; the next
                            // showForResult sets the content again.
                            composeView.disposeComposition()
                        }
                    }
                    show()
                    // When the caller is cancelled, the dialog is dismissed; the later resume on
                    // the cancelled continuation is ignored, and runCatching returns the
                    // CancellationException as a failure.
                    it.invokeOnCancellation {
                        dismiss()
                    }
                }
            }.also {
                // Runs after success or failure, so the handler from before this call is restored
                // either way.
                onResult = origin
            }
        }
    }

}
