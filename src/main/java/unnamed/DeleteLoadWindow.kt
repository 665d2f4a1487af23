/*
 * Shows a focusable popup with a Lottie animation placed at the SmearState offset, and drives
 * cancel from the animation and a timeout. Control goes from DeleteLoadingWindow to
 * deleteLoadingContent to AnimatedLoading, which lays out animatedLoadingContent through
 * CenterPlacementPolicy, and SafeAnimation plays the clip. Drawing is blocked for the first 100 ms
 * and whenever isCancelRequested() is false. When isLoading() is true, a completion clip plays
 * once and then calls SmearState.cancel. If that does not happen within 20 s of drawing, a close
 * button appears that calls the same cancel.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieAnimationState
import com.airbnb.lottie.compose.LottieCompositionResult
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.awaitOrNull
import com.airbnb.lottie.compose.rememberLottieComposition
import com.ralbenex.commont.R
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds

/**
 * Called only from the sizeProvider lambda, so the windowSize State is read when layout asks for
 * it, not when deleteLoadingContent composes.
 */
fun getWindowSizeValue(windowSizeProvider: WindowSizePositionProvider): IntSize {
    return windowSizeProvider.windowSize.value
}

fun getProgressValue(progressState: LottieAnimationState): Float {
    return progressState.value
}

/**
 * Writing a MutableState invalidates every composition, layout or draw scope that read it.
 */
fun setFlag(flag: MutableState<Boolean>, value: Boolean) {
    flag.value = value
}

/**
 * Same as setFlag; setCompleted calls it to open the 100 ms draw gate.
 */
fun assignFlag(flag: MutableState<Boolean>, value: Boolean) {
    setFlag(flag, value)
}


@Composable
fun DeleteLoadingWindow(smearState: SmearState) {
    val windowProperties = rememberProperties()
    // Remembered so the windowSize read by sizeProvider comes from the same provider instance that
    // Popup positions with.
    val positionProvider = remember { WindowSizePositionProvider() }

    Popup(
        popupPositionProvider = positionProvider,
        onDismissRequest = smearState::cancel,
        properties = windowProperties
    ) {
        deleteLoadingContent(smearState, positionProvider)
    }
}

@Composable
fun rememberProperties(): PopupProperties {
    // Remembered so Popup gets one PopupProperties instance across recompositions; back press and
    // outside taps do not dismiss.
    return remember {
        PopupProperties(
            focusable = true,
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            excludeFromSystemGesture = false
        )
    }
}

@Composable
fun deleteLoadingContent(
    state: SmearState,
    positionProvider: WindowSizePositionProvider
) {
    // A -1 in either coordinate counts as no position, and an empty full-size Spacer is shown
    // instead of the animation.
    if (state.getOffset().x == -1 || state.getOffset().y == -1) {
        Spacer(modifier = Modifier.fillMaxSize())
        return
    }

    // isComplete receives state.isLoading() and isDrawLoad receives state.isCancelRequested(), so
    // the animation is drawn only while a cancel is requested.
    AnimatedLoading(
        offset = state.getOffset(),
        isComplete = state.isLoading(),
        isDrawLoad = state.isCancelRequested(),
        sizeProvider = { getWindowSizeValue(positionProvider) },
        onCancel = state::cancel
    )
}

@Composable
private fun animatedLoadingContent(
    isDrawLoad: Boolean,
    isComplete: Boolean,
    onCancel: () -> Unit,
) {
    val isTimeOut = remember { mutableStateOf(false) }

    // Keyed on isDrawLoad, so switching it off cancels the running delay. Switching it on again
    // restarts the full 20 s unless the timeout was already reached, since nothing here resets
    // that flag.
    LaunchedEffect(isDrawLoad) {
        if (isDrawLoad && !isTimedOut(isTimeOut)) {
            Logger3.e("test_", "timeOut count down start")
            delay(20.seconds)
            Logger3.e("test_", "timeOut count down end")
            setTimedOut(isTimeOut, true)
        } else {
            Logger3.e("test_", "timeOut count down cancel isDrawLoad = $isDrawLoad  , isTimeOut = ${isTimedOut(isTimeOut)}")
        }
    }

    // The derived state is rebuilt when isComplete changes because it captures that value. It also
    // reads isTimeOut, so it updates when the countdown ends. Example: isComplete false with the
    // timeout reached shows the button; isComplete turning true hides it.
    val showCancelButton = remember(isComplete) {
        derivedStateOf { shouldShowCompletion(isComplete, isTimeOut) }
    }

    // Changing isComplete swaps the raw clip and yields a new result, which restarts
    // SafeAnimation's completion effect.
    val compositionResultLock1 = rememberLottieComposition(
        LottieCompositionSpec.RawRes(
            if (isComplete) R.raw.effect_load_complete
            else R.raw.effect_loading
        )
    )

    // With isComplete true the clip plays once and then onCancel runs. Otherwise it loops, and
    // only CancelButton can call onCancel.
    SafeAnimation(
        repeat = isComplete,
        result = compositionResultLock1,
        onComplete = onCancel
    )

    if (isStateFlagSet(showCancelButton)) {
        CancelButton(onClick = onCancel)
    }
}

private fun isTimedOut(timer: MutableState<Boolean>): Boolean = isFlagSet(timer)
private fun setTimedOut(timer: MutableState<Boolean>, value: Boolean) = setFlag(timer, value)
private fun setCompleted(completionFlag: MutableState<Boolean>, value: Boolean) =
    assignFlag(completionFlag, value)

private fun shouldShowCompletion(isComplete: Boolean, isTimeOut: MutableState<Boolean>): Boolean {
    return !isComplete && isFlagSet(isTimeOut)
}

private fun isStateFlagSet(flag: State<Boolean>): Boolean {
    return flag.value
}

/**
 * The click handler goes on the Card's modifier, so the whole rounded card is the tap target; the
 * icon has no content description.
 */
@Composable
fun CancelButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val clickableModifier = modifier.clickable(onClick = onClick)

    Card(
        shape = RoundedCornerShape(50.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color(0x80FFFFFF)
        ),
        elevation = CardDefaults.elevatedCardElevation(
            disabledElevation = 10.dp,
        ),
        modifier = clickableModifier,
        content = {
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = null
            )
        }
    )
}

/**
 * 带动画的加载指示器组件
 *
 * @param offset 加载指示器的位置偏移量
 * @param isComplete 是否完成加载
 * @param isDrawLoad 是否显示加载动画
 * @param sizeProvider 提供父容器尺寸的回调
 * @param onCancel 取消加载的回调
 */
@Composable
internal fun AnimatedLoading(
    offset: IntOffset,
    isComplete: Boolean,
    isDrawLoad: Boolean,
    sizeProvider: () -> IntSize,
    onCancel: () -> Unit
) {
    // Starts false, so nothing is drawn for 100 ms, even though composition, the 20 s countdown
    // and Lottie loading already run.
    val canDrawLoading = remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        delay(100)
        setCompleted(canDrawLoading, true)
    }

    LoadingLayout(
        modifier = Modifier
            .fillMaxSize()
            .drawWithContent {
                // The flag is read in the draw phase, so setting it triggers a redraw without
                // recomposing the content.
                drawIfVisible(isDrawLoad, canDrawLoading)
            },
        offset = offset,
        sizeProvider = sizeProvider
    ) {
        animatedLoadingContent(isDrawLoad, isComplete, onCancel)
    }
}

private fun isDrawing(canDrawLoading: MutableState<Boolean>): Boolean {
    return isFlagSet(canDrawLoading)
}

/**
 * Skipping drawContent only hides the children; they stay composed, measured and placed.
 */
private fun ContentDrawScope.drawIfVisible(shouldDraw: Boolean, canDrawLoading: MutableState<Boolean>) {
    if (isDrawing(canDrawLoading) && shouldDraw) {
        drawContent()
    }
}

/**
 * 自定义布局组件，根据指定的偏移量和父容器尺寸放置子组件
 *
 * @param modifier 修饰符
 * @param offset 子组件的位置偏移量
 * @param sizeProvider 提供父容器尺寸的回调
 * @param content 布局内容
 */
@Composable
fun LoadingLayout(
    modifier: Modifier = Modifier,
    offset: IntOffset,
    sizeProvider: () -> IntSize,
    content: @Composable () -> Unit
) {
    // The policy is rebuilt only when offset changes; a new sizeProvider lambda passed with the
    // same offset is not picked up.
    val placementPolicy = remember(offset) { CenterPlacementPolicy(offset, sizeProvider) }

    Layout(
        content = content,
        measurePolicy = placementPolicy,
        modifier = modifier
    )
}

/**
 * 安全的Lottie动画组件，提供加载状态和完成处理
 *
 * @param modifier 修饰符
 * @param repeat 为 true 时动画只播放一次，播放结束后回调 onComplete；为 false 时循环播放
 * @param result Lottie动画实例结果
 * @param onComplete 动画完成回调
 */
@Composable
fun SafeAnimation(
    modifier: Modifier = Modifier,
    repeat: Boolean,
    result: LottieCompositionResult,
    onComplete: () -> Unit,
) {

    // Created before the loading branch so the progress state survives the switch from spinner to
    // animation. It plays a single iteration when repeat is true and loops forever otherwise.
    val progressState = animateLottieCompositionAsState(
        composition = result.value,
        iterations = if (repeat) 1 else LottieConstants.IterateForever,
    )

    // While the composition is still loading, a 40 dp spinner takes the animation's place.
    if (result.isLoading) {
        // 显示加载指示器
        CircularProgressIndicator(
            modifier = Modifier
                .wrapContentSize()
                .size(40.dp),
            color = Color(0xFF3D73FF)
        )
    } else {
        // safeMode has Lottie catch exceptions thrown while drawing, and the animation is scaled
        // to a quarter of its laid-out size.
        LottieAnimation(
            composition = result.value,
            progress = { getAnimationProgress(progressState) },
            modifier = modifier.scale(0.25F),
            safeMode = true
        )
    }

    // 处理动画完成逻辑
    LaunchedEffect(result, repeat) {
        if (repeat) {
            // awaitOrNull gives null if the composition fails to load; onComplete then runs at
            // once, so the flow still ends.
            val composition = result.awaitOrNull()
            if (composition == null) {
                onComplete()
            } else {
                // Lottie duration is a Float in milliseconds and is truncated here; for example,
                // 1500.7 gives a 1500 ms wait starting when the composition is ready.
                val durationMs = composition.duration.toLong()
                delay(durationMs)
                onComplete()
            }
        }
    }
}
