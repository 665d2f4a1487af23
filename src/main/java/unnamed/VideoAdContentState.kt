/*
 * Holds the state of a dialog that unlocks content by watching video ads, sharing or paying.
 * Compose-observed fields hold the countdown seconds, a running flag and visibility. A coroutine
 * launched in the caller's scope decrements the countdown once a second and, on reaching zero,
 * stops running and calls the stored onFinish. getCountdownTextState registers the unlock
 * callback, starts that countdown and exposes its text. advanceLoop counts plays and restarts the
 * countdown until maxPlayCount is reached.
 */
package unnamed

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.sp
import com.ralbenex.commont.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 视频广告解锁内容状态
 */
class VideoAdContentState(
    val videoCountRange: Pair<Int, Int>,
    val shareCountRange: Pair<Int, Int>,
    val price: String?,
    val countdownSeconds: Int = 5,
    val enabled: Boolean = true,
    val startAction: ((VideoAdContentState, CoroutineScope, Int, () -> Unit) -> Job?)? = null,
) {


    // 已经观看次数
    var playCount = 0


    // 最大观看次数
    var maxPlayCount = 0


    private var countdownJob: Job? = null


    // 倒计时秒数
    private var countdownState by mutableStateOf(countdownSeconds)


    // 是否正在观看倒计时
    private var runningState by mutableStateOf(countdownSeconds > 0)

    // 是否显示
    private var visibleState by mutableStateOf(true)


    /**
     * Replaced only by tryStartCountdown; until then, finishing does nothing.
     */
    private var onFinish : () -> Unit = {}


    // 是否是有效的视频范围
    @Stable
    fun isVideoRangeValid()= videoCountRange.first > 0 && videoCountRange.second > 0

    @Stable
    fun isShareRangeValid()= shareCountRange.first > 0 && shareCountRange.second > 0

    // 是否有价格
    @Stable
    fun hasPurchasePrice()= price != null


    // 停止，从重置开始
    fun reset(){
        countdownJob?.cancel()
        countdownJob = null
        // Setting playCount to the maximum makes the next advanceLoop call return at once.
        playCount = maxPlayCount
        setRunning(false)
    }

    @Composable
    @Stable
    fun shareUnlockContentOne():String =  stringResource(R.string.unlock_share_count)

    @Composable
    @Stable
    fun shareUnlockContentTwo():String = stringResource(R.string.unlock_count,shareCountRange.second,)

    /**
     * With a range of (1, 3), the arguments are 2 remaining and 3 in total.
     */
    @Composable
    @Stable
    fun videoAdUnlockContentOne():String = stringResource(R.string.unlock_video_count_two,
        videoCountRange.second-videoCountRange.first,
        videoCountRange.second)

    @Composable
    @Stable
    fun videoAdUnlockContentTwo():String = stringResource(R.string.unlock_count, videoCountRange.second,)


    @Composable
    @Stable
    fun purchasePrice():AnnotatedString {
        // Without a price, the string resource is formatted without an argument.
        val price = price ?: return AnnotatedString(
            stringResource(R.string.v_dialog_upgrade_unlock_once)
        )
        val string = stringResource(R.string.v_dialog_upgrade_unlock_once,price)
        // The price substring is enlarged to 24sp; if it is not found in the text, no style is
        // added.
        return remember(string) {
            val startIndex = string.indexOf(price)
            buildAnnotatedString {
                append(string)
                if(startIndex != -1) {
                    addStyle(SpanStyle(fontSize = 24.sp), startIndex, startIndex + price.length)
                }
            }
        }


    }


    fun advanceLoop(scope: CoroutineScope) {
        // The count is incremented before the check: with maxPlayCount 3, plays 1 and 2 restart
        // the countdown, and the third returns.
        if (++playCount >= maxPlayCount) return
        if (countdownSeconds <= 0) return
        countdownState = countdownSeconds
        setRunning(true)
        // The previously stored onFinish is reused.
        startCountdown(scope)
    }

    fun launchAction(
        scope: CoroutineScope,
        curIndex : Int,
        unit: () -> Unit
    ) : Job? {
        if (startAction == null) return null else {
            return startAction.invoke(this, scope, curIndex,  unit)
        }
    }


    // 倒计时未在进行时，记录回调并开始倒计时
    fun tryStartCountdown(scope: CoroutineScope, onUnlock: () -> Unit): Boolean {
        val job = countdownJob
        // An active countdown keeps its original callback, and false tells the caller nothing
        // started.
        if (job != null && !job.isCompleted)
            return false
        onFinish = onUnlock
        startCountdown(scope)
        return true
    }

    // 开始倒计时
    fun startCountdown(scope: CoroutineScope) {
        val job = countdownJob
        if (job != null && !job.isCompleted)
            return
        countdownJob = scope.launch {
            // A countdown already at zero ends the job without calling onFinish.
            if (countdownState <= 0 || !isActive)
                return@launch
            delay(1000)
            while (true) {
                // With 5 seconds, the fifth decrement reaches 0, stops running and calls onFinish
                // once.
                countdownState--
                if (countdownState == 0) {
                    setRunning(false)
                    onFinish()
                }
                if (countdownState <= 0 || !isActive)
                    break
                delay(1000)
            }
        }
    }


    fun setVisible(isVisible :Boolean){
        visibleState = isVisible
    }


    fun setRunning(isRunning:Boolean){
        runningState = isRunning
    }

    fun isVisible() = visibleState


    fun isRunning() = runningState

    // 倒计时中，返回需要显示的文本
    @Composable
    fun getCountdownTextState(onUnlock: () -> Unit) : State<String> {
        val context = LocalContext.current
        // This keeps the newest lambda, but only the value read during this composition is passed
        // on.
        val latestUnlockAction = rememberUpdatedState(onUnlock)

        val scope = rememberCoroutineScope()
        val unlockAction = unwrapCallback(state = latestUnlockAction)

        // A new callback identity reruns tryStartCountdown, which has no effect while a countdown
        // is still active.
        remember(unlockAction, unlockAction){
            tryStartCountdown(scope = scope, onUnlock = unlockAction)
        }
        return remember {
            // The text reads countdownState, so it updates on every tick.
            derivedStateOf { getCountdownText(context, this) }
        }
    }

    companion object {

        private fun unwrapCallback(state: State<() -> Unit>): () -> Unit {
            return state.value
        }

        private fun getCountdownText(context: Context, state: VideoAdContentState): String {
            with(state) {
                return context.getString(R.string.auto_watch_video_ad, countdownState)
            }
        }
    }


}
