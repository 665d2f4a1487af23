/*
 * Builds the cutout tool panel in Compose: a row with edge and denoise sliders, a thin divider and
 * an icon that toggles subject position, plus an AI cutout button shown only when env is 1. Both
 * sliders report to the same interaction source. When isActiveOriImage is false,
 * applyDisabledAlpha dims the row and DisabledInputHandler blocks its input. A cutout click passes
 * a fast-click check, is logged, and then receives the composition's coroutine scope.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.base.windowadapter.rememberAdaptiveUiValuesState
import com.ralbenex.commont.widget.compose.slider.TextSliderInteraction
import com.telsatec.oneclickcutout.R
import com.telsatec.oneclickcutout.controller.erase.EraseMutableInteractionSource

import kotlinx.coroutines.CoroutineScope

@Composable
fun CutoutUI(
    env: Int,
    isActiveOriImage: Boolean,
    isSubjectBottom: Boolean,
    sStateEdge: PainterSliderState,
    sStateDenoise: PainterSliderState,
    interactionSource: EraseMutableInteractionSource,
    onScopeClick: (CoroutineScope) -> Unit,
    onChangeSubjectPosition: () -> Unit
) {
    // An env of 1 adds only top padding; any other value paints a translucent white backdrop
    // behind the row instead.
    val rpModifier = if (env == 1) Modifier.padding(top = 8.dp)else Modifier.background(Color(0x99FFFFFF))
    Column(verticalArrangement = Arrangement.Top,horizontalAlignment = Alignment.Start,) {
        // IntrinsicSize.Min fixes the row height to its tallest child, the slider column, so the
        // divider's fillMaxHeight(0.56f) resolves against a bounded height.
        Row(
            Modifier
                .fillMaxWidth()
                .then(rpModifier)
                .height(IntrinsicSize.Min)
                .applyDisabledAlpha(isActiveOriImage),
            verticalAlignment = Alignment.CenterVertically,
        ) {

            // weight(1f) gives the sliders all the width left over after the divider and the icon.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 18.dp).padding(top=5.dp,bottom = 15.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                InteractionHorizontalTextSlider(
                    stringResId = R.string.one_edge,
                    state = sStateEdge, eraseMutableInteractionSource = interactionSource
                )

                InteractionHorizontalTextSlider(
                    stringResId = R.string.one_denoise,
                    state = sStateDenoise, eraseMutableInteractionSource = interactionSource
                )
            }

            // The divider spans 56% of the row height and stays vertically centred because the row
            // uses CenterVertically.
            Spacer(
                Modifier
                    .width(1.dp)
                    .fillMaxHeight(0.56f)
                    .background(Color(0x1A0F172A))
            )

            // The 10dp padding sits outside clickable and the 8dp inside it, so the tappable area
            // is 24 + 2×8 = 40dp square with a 10dp margin that is not tappable.
            Image(
                painterResource(if (isSubjectBottom) R.drawable.icon_one_foreground else R.drawable.icon_one_background),
                null,
                Modifier
                    .padding(10.dp)
                    .clickable(onClick = onChangeSubjectPosition)
                    .padding(8.dp)
                    .size(24.dp)

            )
        }
        if (env == 1) {
            // The scope exists only while the env == 1 branch is composed, and it is cancelled
            // when the branch leaves composition.
            val scope = rememberCoroutineScope()
            AiCutout(
                Modifier
                    .align(Alignment.End)
                    .padding(end = 14.dp),
                onClick = { onClickCutout(onScopeClick, scope) }
            )
        }

    }
}


@Preview(locale = "zh")
@Composable
fun CutoutUIPreview() {
    val sEdge = createSliderState(0f..100f, 0f..100f, 0f)
    val sDenoise = createSliderState(0f..100f, 0f..100f, 0f)
    // The preview reads the real adaptive env value, so it shows whichever layout that value
    // selects.
    val env = rememberAdaptiveUiValuesState()
    val interactionSource = EraseMutableInteractionSource(::onSliderInteraction)

    CutoutUI(
        env.value,
        true,
        true,
        sEdge,
        sDenoise,
        interactionSource,
        ::onScopeEvent
    ) {
    }
}

// When disabled, the content is dimmed and all pointer input is swallowed.
fun Modifier.applyDisabledAlpha(enable: Boolean): Modifier {
    // When true, the chain is returned untouched; when false, it gets 50% alpha followed by the
    // input-swallowing handler.
    return if (enable) {
        this
    } else this
        .alpha(0.5f)
        .pointerInput(enable, DisabledInputHandler)

}

/**
 * No-op scope callback used by the preview.
 */
private fun onScopeEvent(scope: CoroutineScope) {
}

private fun onSliderInteraction(interactionSource: TextSliderInteraction) {

}

 fun onClickCutout(onScopeClick: (CoroutineScope) -> Unit, scope: CoroutineScope) {
    // A fast repeat click returns before logging, so the scope callback fires once per deliberate
    // tap.
    if (BaseActivity.isFastClick()) return
    LogUtils2.logEvent("AiCutout")
    onScopeClick(scope)
}
