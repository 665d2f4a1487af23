package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ralbenex.newphotofix.R

/**
 * The shared brush panel of the stroke tools (smooth, light source, colour): one tab per entry of
 * [icons] (the controller's pages 0, 1, ...; [hiddenIcons] is a tab's selected icon, [labels] its
 * text), the eraser cell (the controller's drawMode page) and the brush-size slider. [orientation]
 * 1 is the landscape layout (tabs above a slider filling the rest), any other value portrait
 * (slider above the tabs). A tab click is reported to [onTabAnimationStart] before the controller
 * switches page and to [onTabAnimationFinish] after it, with the tab index and whether the user
 * chose it.
 */
@Composable
fun BasicPaint(
    controller: AbstractStrokeView,
    icons: List<Int>,
    hiddenIcons: List<Int>,
    labels: List<Int>,
    modifier: Modifier = Modifier,
    orientation: Int = -1,
    onTabAnimationFinish: (Int, Boolean) -> Unit = { _, _ -> },
    onTabAnimationStart: (Int, Boolean) -> Unit = { _, _ -> },
) {
    val page = remember(controller) { mutableIntStateOf(0) }

    val selectPage = { index: Int ->
        if (page.intValue != index) {
            onTabAnimationStart(index, true)
            page.intValue = index
            controller.onPageChanged(index)
            onTabAnimationFinish(index, true)
        }
    }

    // The beans outlive recompositions, so their clicks reach the latest callbacks through this.
    val currentSelectPage = rememberUpdatedState(selectPage)
    val tabs = remember(controller, icons, hiddenIcons, labels) {
        icons.indices.map { index ->
            FunctionPanelBean(
                iconRes = icons[index],
                iconResSelectHide = hiddenIcons[index],
                textRes = labels[index],
                onClick = { currentSelectPage.value(it) },
                status = mutableStateOf(FunctionPanelBean.PanelType.TYPE_NORMAL),
            )
        }
    }
    tabs.forEachIndexed { index, bean ->
        bean.status.value = if (page.intValue == index) {
            FunctionPanelBean.PanelType.TYPE_ACTIVE
        } else {
            FunctionPanelBean.PanelType.TYPE_NORMAL
        }
    }
    val erasing = page.intValue == controller.drawMode

    val strokeState = controller.getStrokeFloatState()
    val listener = rememberSeekBarListener(
        controller,
        onSeekChange = { value, _ -> strokeState.floatValue = value },
        onSeekEnd = { controller.applyStrokeWidth(strokeState.floatValue) },
    )

    val slider = @Composable {
        TopTextSeekBar(
            tips = R.string.imagefix_pain_size,
            value = strokeState.floatValue,
            valueFrom = 0f,
            valueTo = 100f,
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 8.dp),
            enabled = !controller.isBusy(),
            listener = listener,
        )
    }
    val panel = @Composable { panelModifier: Modifier ->
        FunctionPanel(
            modifier = panelModifier,
            list = tabs,
            enabled = !controller.isBusy(),
            iconRes = R.drawable.imagefix_common_restore_eraser,
            selectedIconRes = R.drawable.imagefix_common_restore_eraser_sel,
            textRes = R.string.imagefix_common_pen,
            onClick = { selectPage(controller.drawMode) },
            selected = erasing,
        )
    }

    if (orientation == 1) {
        Column(
            modifier = modifier.fillMaxSize().background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            panel(Modifier.height(80.dp))
            slider()
        }
    } else {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Column(modifier = Modifier.background(Color(0x99FFFFFF))) { slider() }
            panel(Modifier.background(Color.White).height(80.dp))
        }
    }
}
