/*
 * Builds skin-tone editing controls in Compose. SkinToneUI switches with an animation between
 * mask-erase controls, shown while the controller reports processing, and the regular skin-tone
 * controls. SkinToneSlider binds a FloatRangeParameter to a remembered slider state. Both
 * SkinToneUI and applyBackground treat a window mode for which WindowMode.getWPA is true
 * differently from other modes.
 */
package unnamed

import androidx.annotation.StringRes
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.stringResource
import com.ralbenex.bodybeautify.controller.skintone.SkinToneController
import com.ralbenex.bodybeautify.controller.skintone.ui.SkinToneControls
import com.ralbenex.commont.base.windowadapter.WindowMode

/**
 * Used as the slide offset lambda, it returns the full content height, so entering content starts
 * one full height below its place and leaving content moves one full height down.
 */
private fun identityOffset(it: Int): Int = it

/**
 * 美肤调节UI
 *
 * @param modifier Modifier实例
 * @param controller 滤镜控制器
 */
@Composable
fun SkinToneUI(
    modifier: Modifier = Modifier,
    controller: SkinToneController,
    windowMode: Int,
) {

    // When isProcessing() changes, the old content fades and slides out in 90 ms while the new one
    // waits 90 ms and then takes 220 ms to come in, so the outgoing content is gone before the
    // incoming one moves.
    AnimatedContent(
        modifier = if (WindowMode.Companion.getWPA(windowMode)) {
            // When getWPA is true the content takes all available space on an opaque white
            // background; otherwise it only spans the width.
            modifier.fillMaxSize().background(Color.White)
        } else {
            modifier.fillMaxWidth()
        },
        targetState = controller.isProcessing(),
        contentAlignment = Alignment.BottomCenter,
        transitionSpec = {
            fadeIn(tween(220, delayMillis = 90)) + slideInVertically(
                tween(220, delayMillis = 90),
                initialOffsetY = ::identityOffset
            ) togetherWith fadeOut(tween(90)) + slideOutVertically(
                tween(90),
                targetOffsetY = ::identityOffset
            )
        }
    ) { isProcessing ->
        if (isProcessing) {
            MaskEraseControls(
                controller = controller,
                windowMode = windowMode
            )
        } else {
            SkinToneControls(
                controller = controller,
                mode = windowMode
            )
        }
    }
}

/**
 * 调节器实现
 *
 * @param modifier Modifier实例
 * @param title Parameter的标签
 * @param parameter 要修改的Parameter
 * @param stateProvider 获取Parameter的对应值
 * @param onValueChange 值变化回调
 * @param onValueChangeFinished 手势结束回调
 * @param onValueChangeStarted 手势开始回调
 */
@Composable
fun SkinToneSlider(
    modifier: Modifier,
    @StringRes title: Int,
    parameter: FloatRangeParameter,
    stateProvider: () -> Float,
    onValueChange: (Float) -> Unit,
    onValueChangeFinished: (() -> Unit)? = null,
    onValueChangeStarted: (() -> Unit)? = null,
) {

    // Only the new value from the slider's three-argument callback reaches onValueChange; the
    // start and end callbacks are optional and do nothing when null.
    HorizontalTextSlider(

        modifier = modifier,
        label = stringResource(title),
        sliderState = remember(parameter) {
            // Remembered per parameter instance, so the state survives recompositions and is
            // rebuilt only when a different parameter is passed; it maps from..to onto
            // displayFrom..displayTo.
            createSliderState(
                valueRange = parameter.from..parameter.to,
                mappedRange = parameter.displayFrom..parameter.displayTo,
                initialValue = parameter.default,
                fallbackValue = parameter.origin
            ).apply { setTracking(true) }
        }.apply {
            // Runs on every recomposition, not just on creation, so the remembered state is
            // re-synced with the value from stateProvider each time.
            coerceAndSetValue(stateProvider())
        },

        verticalArrangement = Arrangement.Center,
        onValueChange = { _, newValue, _ ->
            onValueChange(newValue)
        },
        onStart = {
            if (onValueChangeStarted != null) {
                onValueChangeStarted()
            }
        },
        onEnd = {
            if (onValueChangeFinished != null) {
                onValueChangeFinished()
            }
        }
    )
}

@Stable
fun Modifier.applyBackground(windowMode: Int, background: Color, shape: Shape = RectangleShape): Modifier {
    // In that mode the receiver is returned unchanged, so neither the background nor the shape is
    // applied.
    return if (WindowMode.Companion.getWPA(windowMode)) {
        this
    } else {
        this.background(background, shape)
    }
}
