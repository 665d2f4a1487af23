/*
 * Builds the hair-editing screen from slot composables and arranges them by a layout type read
 * from an adaptive state. AiHairAdapter wires the generator and callbacks into the head,
 * proxy-view and bottom slots. AiHairAdapterLayout wraps each slot so it reads the current type,
 * then hands the slots to a SubcomposeLayout. Its measure pass, measureAdaptiveLayout, measures
 * the slots in a fixed order and places them with placeThreeStacked or placeFourStacked. Type 0
 * stacks three slots in one column, while type 1 adds a fourth slot and splits the lower area into
 * two columns.
 */
package unnamed

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.SubcomposeLayoutState
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.layout.SubcomposeSlotReusePolicy
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.viewinterop.AndroidView
import com.ralbenex.commont.base.windowadapter.RequestedOrientation
import com.ralbenex.commont.base.windowadapter.rememberAdaptiveUiValuesState
import kotlinx.coroutines.Job

/**
 * Ignores the rect it receives; it is passed as the head's onBounds callback, so reported bounds
 * are dropped.
 */
fun discardRect(rect: Rect) {
}

/**
 * The same no-op, used as the bottom panel's bounds callback.
 */
fun discardBounds(rect: Rect) {
}

/**
 * Runs from the AndroidView factory, so the view's proxy is set to the generator's session when
 * the view is created.
 */
fun createProxyView(generator: HairGenerator, context: Context): TouchFilterView =
    TouchFilterView(context).apply { proxy = generator.session }

/**
 * 两栏布局时左栏所占宽度比例，其余宽度归右栏。
 */
private const val WIDE_LEFT_FRACTION = 0.7f

/**
 * AI 换发界面：头部（AiHairHead）、渲染代理视图（TouchFilterView）与底部面板（AiHairBottom）
 * 交由 AiHairAdapterLayout 按当前布局类型排列；布局类型为 1 时代理视图与底部面板带背景色。
 */
@Composable
fun AiHairAdapter(
    modifier: Modifier = Modifier,
    generator: HairGenerator,
    closeWindow: () -> Unit,
    saveClothes: () -> Unit,
    goNext: () -> Unit,
    setJob: (Job?) -> Unit,
    showError: (Throwable?) -> Unit,
    getAllowChange: () -> Boolean,
    getBackgroundId: suspend (Int) -> Boolean,
) {
    // The head slot ignores the layout type, while the bottom slot forwards it to AiHairBottom as
    // the last argument.
    AiHairAdapterLayout(
        modifier = modifier,
        aiHairHead = { _ ->
            AiHairHead(
                hairGenerator = generator,
                onBack = closeWindow,
                onNext = goNext,
                onSave = saveClothes,
                onBounds = ::discardRect,
            )
        },
        proxyHairStyle = { layoutType ->
            val background = if (layoutType == 1) Modifier.background(Color(0xFFFAFAFA)) else Modifier
            AndroidView(
                factory = { ctx -> createProxyView(generator, ctx) },
                modifier = Modifier.fillMaxSize().then(background).clipToBounds(),
            )
        },
        aiHairBottom = { layoutType ->
            val background = if (layoutType == 1) Modifier.background(Color.White) else Modifier
            Box(Modifier.then(background)) {
                AiHairBottom(
                    generator,
                    setJob,
                    showError,
                    ::discardBounds,
                    getAllowChange,
                    getBackgroundId,
                    layoutType,
                )
            }
        },
    )
}

/**
 * Stacks three placeables in one column at x 0, each starting where the ones above end: heights
 * 200, 1200 and 600 give y 0, 200 and 1400.
 */
fun placeThreeStacked(
    first: Placeable,
    second: Placeable,
    third: Placeable,
    scope: Placeable.PlacementScope,
) = with(scope) {
    first.placeRelative(0, 0)
    second.placeRelative(0, first.height)
    third.placeRelative(0, first.height + second.height)
}

/**
 * 前两项自上而下排列，第三、四项在其下方左右并排。
 */
fun placeFourStacked(
    first: Placeable,
    second: Placeable,
    third: Placeable,
    fourth: Placeable,
    scope: Placeable.PlacementScope,
) = with(scope) {
    first.placeRelative(0, 0)
    second.placeRelative(0, first.height)
    third.placeRelative(0, first.height + second.height)
    // The fourth item starts at the third's width. In layout type 1 the third is measured exactly
    // leftW wide, so the right column begins at leftW.
    fourth.placeRelative(third.width, first.height + second.height)
}

/**
 * Measure pass for the SubcomposeLayout. Slot keys are fixed (0 head, 1 proxy, 2 bottom, 3
 * preview), so each slot keeps its composition across passes and type changes. idx.value picks the
 * branch, and types 0 and 1 both report the full maximum size.
 */
fun measureAdaptiveLayout(
    aiHairHead: @Composable () -> Unit,
    proxyHairStyle: @Composable () -> Unit,
    aiHairBottom: @Composable () -> Unit,
    getAiHairPreview: @Composable () -> Unit,
    idx: State<Int>,
    scope: SubcomposeMeasureScope,
    constraints: Constraints,
): MeasureResult = with(scope) {
    val maxW = constraints.maxWidth
    val maxH = constraints.maxHeight

    when (idx.value) {
        // 单栏：头部、代理视图、底部自上而下排列；底部先按剩余高度测量，代理视图占其余高度
        0 -> {
            // Minimums are cleared so the head takes its natural height, and that height then
            // bounds everything below it.
            val headPlaceable = subcompose(0, aiHairHead).first()
                .measure(constraints.copy(minWidth = 0, minHeight = 0))

            val remainH = (maxH - headPlaceable.height).coerceAtLeast(0)
            // The bottom is measured before the proxy so its natural height is known; the proxy
            // then gets whatever is left.
            val bottomPlaceable = subcompose(2, aiHairBottom).first()
                .measure(
                    constraints.copy(
                        minWidth = 0,
                        minHeight = 0,
                        maxHeight = remainH,
                    )
                )

            // Example: maxH 2000 with a 200-high head gives remainH 1800, and a 600-high bottom
            // leaves proxyH 1200. coerceAtLeast keeps heights non-negative when the head or bottom
            // overfills.
            val proxyH = (remainH - bottomPlaceable.height).coerceAtLeast(0)
            val proxyPlaceable = subcompose(1, proxyHairStyle).first()
                .measure(
                    constraints.copy(
                        minWidth = 0,
                        minHeight = 0,
                        maxHeight = proxyH,
                    )
                )

            layout(maxW, maxH) {
                placeThreeStacked(headPlaceable, proxyPlaceable, bottomPlaceable, this)
            }
        }
        // 两栏：头部与附加内容在上，下方左栏为代理视图、右栏为底部
        1 -> {
            val headPlaceable = subcompose(0, aiHairHead).first()
                .measure(constraints.copy(minWidth = 0, minHeight = 0))

            // The preview slot is only composed in this branch, and it sits under the head at its
            // natural size.
            val previewPlaceable = subcompose(3, getAiHairPreview).first()
                .measure(constraints.copy(minWidth = 0, minHeight = 0))

            // Example: maxW 1001 gives leftW 700 (0.7 × 1001 = 700.7, truncated) and rightW 301,
            // so truncation never loses a pixel across the two columns.
            val leftW = (maxW * WIDE_LEFT_FRACTION).toInt()
            val rightW = maxW - leftW
            val columnH = (maxH - headPlaceable.height - previewPlaceable.height).coerceAtLeast(0)

            // Min and max width are both leftW, which forces the proxy to exactly the left column
            // width. The bottom is forced to rightW the same way, and both columns share columnH.
            val proxyPlaceable = subcompose(1, proxyHairStyle).first()
                .measure(
                    constraints.copy(
                        minWidth = leftW,
                        maxWidth = leftW,
                        minHeight = 0,
                        maxHeight = columnH,
                    )
                )

            val bottomPlaceable = subcompose(2, aiHairBottom).first()
                .measure(
                    constraints.copy(
                        minWidth = rightW,
                        maxWidth = rightW,
                        minHeight = 0,
                        maxHeight = columnH,
                    )
                )

            layout(maxW, maxH) {
                placeFourStacked(headPlaceable, previewPlaceable, proxyPlaceable, bottomPlaceable, this)
            }
        }
        // 其他布局类型不显示任何内容
        else -> layout(0, 0) {}
    }
}

@Composable
fun AiHairAdapterLayout(
    modifier: Modifier = Modifier,
    aiHairHead: @Composable (Int) -> Unit,
    proxyHairStyle: @Composable (Int) -> Unit,
    aiHairBottom: @Composable (Int) -> Unit,
) {
    val windowSizeClass = currentWindowAdaptiveInfo()
    val idx = rememberAdaptiveUiValuesState()
    RequestedOrientation(windowSizeClass)
    // Each wrapper is remembered per slot lambda and reads idx.value inside its own composition,
    // so a type change recomposes the slot content rather than building a new wrapper. The Box
    // gives the slot a single root, so first() yields the whole slot.
    val headContent = remember<@Composable () -> Unit>(aiHairHead) {
        { Box { aiHairHead(idx.value) } }
    }
    val proxyContent = remember<@Composable () -> Unit>(proxyHairStyle) {
        { Box { proxyHairStyle(idx.value) } }
    }
    val bottomContent = remember<@Composable () -> Unit>(aiHairBottom) {
        { Box { aiHairBottom(idx.value) } }
    }
    val previewContent = AiHairAdapterPreviews.dividerLambda
    // Retains up to four slots for reuse, matching the four slot keys, so slots dropped when the
    // layout type switches can be reused.
    val state = remember { SubcomposeLayoutState(SubcomposeSlotReusePolicy(4)) }

    SubcomposeLayout(state, modifier) { constraints ->
        measureAdaptiveLayout(
            aiHairHead = headContent,
            proxyHairStyle = proxyContent,
            aiHairBottom = bottomContent,
            getAiHairPreview = previewContent,
            idx = idx,
            scope = this,
            constraints = constraints,
        )
    }
}
