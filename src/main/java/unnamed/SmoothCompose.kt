/*
 * Draws the smooth-filter tab control and links its tab animations and measured size to a
 * remembered SmoothTabAnimator. SmoothControl passes three index-aligned resource lists and the
 * current index to BasicPaint. BasicPaint's tab start and finish callbacks go through animateOut
 * and animateIn, which run the animator and, unless index 1 is selected, the filter's smooth
 * animation.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.base.windowadapter.rememberAdaptiveUiValuesState
import com.ralbenex.commont.composeex.PreviewApplication
import com.ralbenex.newphotofix.R
import kotlinx.coroutines.CoroutineScope

private fun animateIn(
    tabAnimator: SmoothTabAnimator,
    scope: CoroutineScope,
    active: Boolean,
    filterController: SmoothFilterController,
    index: Int,
    enabled: Boolean
) {
    // Passes true as the direction flag. The callback value goes to runSmoothAnimation only when
    // active is false, and active is the value captured at the last recomposition.
    tabAnimator.update(scope, true, enabled) {
        if (!active) {
            filterController.runSmoothAnimation(it)
        }
    }
}

private fun animateOut(
    tabAnimator: SmoothTabAnimator,
    scope: CoroutineScope,
    active: Boolean,
    filterController: SmoothFilterController,
    index: Int,
    enabled: Boolean
) {
    // Works like animateIn, but with false as the flag, and the filter work runs in the onEnd
    // callback.
    tabAnimator.update(scope, false, enabled, onEnd = {
        if (!active) {
            filterController.runSmoothAnimation(it)
        }
    })
}

private fun updateSize(
    density: Density,
    tabAnimator: SmoothTabAnimator,
    size: IntSize
) {
    // Removes a fixed 80dp band from the measured height. At density 2.0 that is 160 px, so a
    // 1080x1000 size becomes 1080x840. A measured height under the band gives a negative height.
    val navigationBarHeight = density.run {
        80.dp.roundToPx()
    }

    val height = size.height - navigationBarHeight

    tabAnimator.size = IntSize(size.width, height)
}

@Composable
fun SmoothControl(
    state: State<Int>,
    filterController: SmoothFilterController,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    val tabAnimator = remember { SmoothTabAnimator(density = density) }
    val scope = rememberCoroutineScope()
    val indexValue = state.value
    // Index 1 counts as active, which turns off the filter animation in both tab callbacks.
    val active = indexValue == 1

    // Position 0 is the soft entry and position 1 the sharp one in all three lists, so the three
    // lists must keep the same order.
    val resoureIds = remember {
        listOf(
            R.drawable.imagefix_smooth_soft,
            R.drawable.imagefix_smooth_sharp
        )
    }

    val resoureIds2 = remember {
        listOf(
            R.drawable.imagefix_smooth_soft_hide,
            R.drawable.imagefix_smooth_sharp_hide
        )
    }

    val strResourceIds = remember {
        listOf(
            R.string.imagefix_smooth_soft,
            R.string.imagefix_smooth_sharp
        )
    }

    BasicPaint(
        filterController,
        resoureIds,
        resoureIds2,
        strResourceIds,
        modifier.onSizeChanged {
            updateSize(density, tabAnimator, it)
        },
        indexValue,
        onTabAnimationFinish = { index, dragged ->
            animateIn(tabAnimator, scope, active, filterController, index, dragged)
        },
        onTabAnimationStart = { index, dragged ->
            animateOut(tabAnimator, scope, active, filterController, index, dragged)
        },
    )
}

@Preview
@Composable
fun SmoothPreview() {
    // AppUtils is initialised with a preview application before SmoothControl composes.
    AppUtils.init(PreviewApplication.create())
    val state = rememberAdaptiveUiValuesState()

    val lifecycleOwner = LocalLifecycleOwner.current

    SmoothControl(
        state,
        SmoothFilterController(lifecycleOwner)
    )
}
