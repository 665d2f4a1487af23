/*
 * Sends a feedback form and shows Compose dialogs that report how the send went. The suspend
 * sendFeedback checks connectivity, posts the form through FeedbackApi, reads "code" from the JSON
 * reply, and writes the outcome into two snapshot states, tipState and loading.
 * FeedbackSendStateTip reads those same states on this instance, so it must be in composition
 * while sendFeedback runs. It shows a spinner while loading, a BaseComposeDialog-based
 * SuccessDialog on success, and a SimpleDialog for failure or timeout. SimpleDialogUI closes each
 * tip on its own after two seconds.
 */
package unnamed

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import com.ralbenex.codeutils.NetworkUtils
import com.ralbenex.commont.R
import com.ralbenex.commont.base.dialog.BaseComposeDialog
import com.ralbenex.commont.feedback.FeedbackBody
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlin.annotation.AnnotationRetention
import org.json.JSONObject

class FeedbackApiHelper {

    /**
     * Plain Int constants that mark the outcome of a send; STATE_NONE means no tip is pending.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class FeedbackState {
        companion object {
            const val STATE_NONE = -1
            const val STATE_SUCCESS = 0   // 成功
            const val STATE_FAILED = 2     // 失败
            const val STATE_TIMEOUT = 3   // 超时
        }
    }

    /**
     * Built lazily, so the API client is only created on the first sendFeedback call.
     */
    private val api: FeedbackApi by lazy { FeedbackApi.create() }

    /**
     * Written by sendFeedback and by the dialog callbacks, and read by FeedbackSendStateTip; being
     * Compose state, each write triggers recomposition.
     */
    private val tipState = mutableIntStateOf(FeedbackState.STATE_NONE)
    private val loading = mutableStateOf(false)


    /**
     * Wraps loading so that plain assignments in sendFeedback also recompose the spinner.
     */
    private var isLoading: Boolean
        get() = loading.value
        set(value) {
            loading.value = value
        }


    /**
     * Returns true only when the reply's "code" is 200; offline, timeout, bad reply and other
     * errors return false, while coroutine cancellation is rethrown.
     */
    suspend fun sendFeedback(webFeedbackForm: FeedbackBody): Boolean {

        LogUtils2.log("sendFeedback", webFeedbackForm)
        // 网络不可用
        if (!NetworkUtils.isConnected()){
            tipState.intValue = FeedbackState.STATE_FAILED
            LogUtils2.log("sendFeedback", "网络不可用")
            return false
        }

        var success = false

        try {
            isLoading = true
            val uploadAsync = api.postFeedback(webFeedbackForm)

            val result = uploadAsync.await()
            // A body that isn't JSON or has no "code" throws here and ends as STATE_FAILED; e.g.
            // {"code":500} gives success false and STATE_FAILED.
            val json = JSONObject(result.string())
            LogUtils2.log(json)

            success = json.getInt("code") == 200

            tipState.intValue = if (success) FeedbackState.STATE_SUCCESS else FeedbackState.STATE_FAILED


        } catch (e: Exception) {
            LogUtils2.log("sendFeedback", e)
            when (e) {
                is SocketTimeoutException ->
                    tipState.intValue = FeedbackState.STATE_TIMEOUT

                is CancellationException -> {
                    // Coroutine cancellation is this exception type on the JVM; the tip is cleared
                    // so no dialog shows, and the rethrow keeps cancellation propagating.
                    tipState.intValue = FeedbackState.STATE_NONE
                    throw e
                }

                else ->
                    tipState.intValue = FeedbackState.STATE_FAILED
            }

        } finally {
            // Runs on every path, cancellation included, so the spinner is always cleared.
            isLoading = false
        }
        return success
    }

    /**
     * Only success gets an icon; failure and timeout tips show text alone.
     */
    private fun getTipIcon(state: Int): ImageVector? {
        return when (state) {
            FeedbackState.STATE_SUCCESS -> {
                Icons.Outlined.CheckCircle
            }

            else -> {
                null
            }
        }
    }

    @Composable
    private fun getTipText(state: Int): String {
        val context = LocalContext.current
        // remember has no key, so the text picked at first composition is kept for later
        // recompositions of this call site.
        return remember {
            when (state) {

                FeedbackState.STATE_SUCCESS -> {
                    context.getString(R.string.feedback_success)
                }

                FeedbackState.STATE_FAILED -> {
                    context.getString(R.string.network_fail_retry)
                }

                FeedbackState.STATE_TIMEOUT -> {
                    context.getString(R.string.network_timeout)
                }

                else -> ""
            }
        }

    }


    @Composable
    fun FeedbackSendStateTip(onFinish: () -> Unit) {

        // onDismiss is empty and back press is disabled, so the user can't close the spinner while
        // the request runs.
        if (isLoading) {
            LoadDialog {  }
        } else {

            // True only for FAILED or TIMEOUT; success goes through SuccessDialog in the effect
            // below instead.
            val showTip by remember {
                derivedStateOf {
                    tipState.intValue != FeedbackState.STATE_NONE &&
                        tipState.intValue != FeedbackState.STATE_SUCCESS
                }
            }
            val context = LocalContext.current


            /**
             * 成功之后显示弹窗
             */
            LaunchedEffect(tipState.intValue) {

                // The effect restarts on every tipState change but only acts on success.
                if (tipState.intValue == FeedbackState.STATE_SUCCESS){

                    try {
                        // Declared before the dialog exists so that the content lambda can close
                        // the dialog created on the next line.
                        var dismiss: (() -> Unit)? = null
                        val dialog = SuccessDialog(
                            context = context,
                            content = {
                                SimpleDialogUI(getTipIcon(tipState.intValue), getTipText(tipState.intValue)) {
                                    dismiss?.invoke()
                                }
                            }
                        )
                        dismiss = { dialog.dismiss() }

                        dialog.show()
                        // The dismiss listener disposes the dialog's composition and then tells
                        // the caller the flow is done.
                        dialog.setOnDismissListener {
                            dialog.disposeComposition()
                            onFinish.invoke()
                        }
                    } catch (e: Exception) {
                        LogUtils2.log("FeedbackApiHelper", e)
                        // If the dialog can't be shown, onFinish still runs so the caller isn't
                        // left waiting.
                        onFinish.invoke()
                    }


                }

            }



            if (showTip) {
                SimpleDialog(icon = getTipIcon(tipState.intValue), text = getTipText(tipState.intValue)) {
                    // Setting tipState back to STATE_NONE makes showTip false, which removes this
                    // dialog.
                    tipState.intValue = FeedbackState.STATE_NONE
                }
            }
        }


    }


    /**
     * 提示窗弹窗
     * 目前为成功提示
     */
    class SuccessDialog(
        context: Context,
        private val content: @Composable () -> Unit
    ) : BaseComposeDialog(context) {
        init {
            // No dim behind the tip, and a tap outside closes it.
            window?.setDimAmount(0f)
            setCanceledOnTouchOutside(true)
        }

        @Composable
        override fun Content() {
            content()
        }
    }


    /**
     * 加载弹窗
     *
     * [onDismiss]
     */
    @Composable
    fun LoadDialog(onDismiss: () -> Unit) {
        Dialog(
            onDismissRequest = onDismiss,
            properties = DialogProperties(dismissOnBackPress = false)
        ) {

            // A bare spinner with no card behind it.
            CircularProgressIndicator(modifier = Modifier.size(60.dp), color = Color(0xFF3D73FF))

        }
    }


    /**
     * 提示弹窗
     *
     * [onDismiss]
     */
    @Composable
    fun SimpleDialog(icon: ImageVector?,  text: String, onDismiss: () -> Unit) {
        // A dismiss request and the auto-close timer in SimpleDialogUI both go through onDismiss.
        Dialog(onDismissRequest = onDismiss) {
            SimpleDialogUI(icon = icon, text = text, onClick = onDismiss)
        }
    }


    /**
     * 提示弹窗内容
     */
    @Composable
    fun SimpleDialogUI(icon: ImageVector?,  text: String, onClick: () -> Unit) {
        Row(
            modifier = Modifier
                .background(Color(0x99000000), RoundedCornerShape(8.dp))
                .padding(horizontal = 24.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            icon?.let {
                Icon(
                    imageVector = it, contentDescription = null,
                    modifier = Modifier
                        .padding(end = 10.dp)
                        .size(20.dp),
                    tint = Color.White
                )
            }

            Text(text = text, color = Color.White, fontSize = 14.sp)
        }

        // 将 DialogWindow 背景色的透明度设为 0
        val view = LocalView.current
        // Inside a Compose Dialog, the view's parent provides the window; zeroing its dim leaves
        // only the translucent rounded box visible.
        LaunchedEffect(view) {
            val parent = view.parent
            if (parent is DialogWindowProvider) {
                parent.window.setDimAmount(0f)
            }
        }

        // 两秒后自动消失
        LaunchedEffect(text) {
            // Restarts if the text changes; after 2000 ms onClick closes the tip, either resetting
            // tipState in SimpleDialog or dismissing SuccessDialog.
            delay(2000)
            onClick()
        }
    }

}
