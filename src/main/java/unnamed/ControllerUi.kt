/*
 * Two composables show a controller panel that animates each time its content changes: one takes a
 * cutout tool and view model, the other a puzzle controller and model. Each turns its index or
 * type into a background, an alignment and a transition. A value of 1 gives a white, top-aligned
 * panel that scales in; any other value gives a bottom-aligned panel that slides up from below.
 * The transition lambda is remembered per index or type.
 */
package unnamed

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

import com.ralbenex.puzzle.PuzzleViewModel
import com.ralbenex.puzzle.controller.BaseController
import com.telsatec.oneclickcutout.OneClickCutoutViewModel

@Composable
fun ControllerUI(
    modifier: Modifier,
    currentIndex: Int,
    tool: AbstractCutoutTool,
    viewModel: OneClickCutoutViewModel,
    holder: SaveableStateHolder
) {
    // Index 1 pins content to the top centre with a white background; other indexes align it to
    // the bottom, so sliding content rises from the panel's lower edge.
    val contentAlignment = if (currentIndex == 1) Alignment.TopCenter else Alignment.BottomCenter
    val backgroundModifier = modifier.then(
        if (currentIndex == 1) Modifier.background(Color.White) else Modifier
    ).consumeOtherPointers()
    // The returned layer is AnimatedContent's target state, so a value from resolveLayer that is
    // not equal to the last one is what starts a transition.
    val currentTool = tool.resolveLayer(viewModel)

    // Remembered per currentIndex, so recomposition reuses one lambda until the index changes; the
    // lambda runs inside the transition scope and passes it on as this.
    val transitionSpec: AnimatedContentTransitionScope<CutoutLayerHost>.() -> ContentTransform =
        remember(currentIndex) {
            {
                controllerTransition(currentIndex, this)
            }
        }

    AnimatedContent(
        targetState = currentTool,
        contentAlignment = contentAlignment,
        label = "ControllerAnimatedContent",
        modifier = backgroundModifier,
        transitionSpec = transitionSpec,
        content = { it.render(viewModel, holder, currentIndex) },
    )
}

private fun controllerTransition(
    currentIndex: Int,
    transScope: AnimatedContentTransitionScope<CutoutLayerHost>
): ContentTransform = if (currentIndex == 1) {
    // The incoming content waits 90 ms, as long as the outgoing fade lasts, then fades in and
    // grows from 92% to full size over 220 ms, so the old content is gone before the new one
    // appears.
    fadeIn(
        // Customize the duration and delay of the animation
        animationSpec = tween(durationMillis = 220, delayMillis = 90)
    ) + scaleIn(
        animationSpec = tween(durationMillis = 220, delayMillis = 90),
        initialScale = 0.92f
    ) togetherWith fadeOut(animationSpec = tween(durationMillis = 90))
} else {
    // The offsets are the full content height in positive y: new content rises from one height
    // below its place, and old content drops by its own height within 90 ms, before the new one
    // starts.
    fadeIn(
        animationSpec = tween(durationMillis = 220, delayMillis = 90)
    ) + slideIn(
        animationSpec = tween(durationMillis = 220, delayMillis = 90),
        initialOffset = { IntOffset(0, it.height) },
    ) togetherWith slideOut(
        animationSpec = tween(durationMillis = 90),
        targetOffset = { IntOffset(0, it.height) },
    )
}

/**
 * ControllerUI Composable函数
 * 这是一个可组合函数，用于显示控制器UI，并根据不同的内容进行动画过渡
 * @param modifier Modifier 定义了UI组件的外观和行为
 * @param type type 为1时使用白色背景并顶部对齐，否则底部对齐
 * @param controller BaseController 根据 model 提供要显示的控制器内容
 * @param model PuzzleViewModel 传递给控制器内容
 */
@Composable
internal fun ControllerUI(
    modifier:Modifier,
    type:Int,
    controller:BaseController,
    model: PuzzleViewModel,
) {
    val bgModifier = if (type == 1) {                  // bgModifier 是Composable的背景修改器
        Modifier.background(Color.White)
    } else {
        Modifier
    }
    //contentAlign 是Composable的对齐方式
    val contentAlign = if (type == 1) Alignment.TopStart else Alignment.BottomStart
    // resultModifier 是Composable的结果修改器
    val resultModifier = modifier.then(bgModifier)
        .consumeOtherPointers()
    val jx = controller.attach(model)
    // Each new value from attach becomes the target state and switches the content; the transition
    // lambda is remembered per type, as in the index-keyed version.
    AnimatedContent (
        targetState = jx,
        modifier = resultModifier,
        transitionSpec = remember(type) {
            {
                contentTransform(type)
            }
        },
        contentAlignment = contentAlign,
        label = "ControllerAnimatedContent",
    ) { state ->
        //绘制当前的控制器内容
        state.Render(model, type)
    }
}

/**
 * 根据 type 生成内容切换动画
 */
private fun contentTransform(type:Int):ContentTransform {
    // Type 1 matches the top-panel transition; other types run fade-in, slide-in and slide-out
    // together for 400 ms with no delay, so old and new content move at once.
    return if (type == 1) {
        (fadeIn(animationSpec = tween(220, 90), initialAlpha = 0f) +
                scaleIn(animationSpec = tween(220, 90), initialScale = 0.92f))
            .togetherWith(fadeOut(animationSpec = tween(90, 0), targetAlpha = 0f))
    } else {
        (fadeIn(animationSpec = tween(400, 0), initialAlpha = 0f) +
                slideIn(animationSpec = tween(400, 0), initialOffset = ::slideInOffset))
            .togetherWith(slideOut(animationSpec = tween(400, 0), targetOffset = ::slideOutOffset))
    }
}

// 从底部滑入：纵向偏移为内容高度
private fun slideInOffset(fullSize: IntSize): IntOffset {
    // A positive y equal to the height puts content one full height below its resting place; for
    // example, a 300 px panel starts or ends 300 px lower.
    return IntOffset(0, fullSize.height)
}

// 向底部滑出：纵向偏移为内容高度
private fun slideOutOffset(fullSize: IntSize): IntOffset {
    return IntOffset(0, fullSize.height)
}
