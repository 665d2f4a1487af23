/*
 * Lays out a quick-delete panel as a column holding a slider and, only when effectMode is 1, an
 * effect panel. mode picks the order and sizing of these two children. With mode 1 the column
 * fills the available space, and the slider comes first at a fixed 80dp height. With any other
 * mode the effect panel comes first and the slider is drawn with its own background. A loading
 * window is also emitted while smearState reports active.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import com.ralbenex.commont.R

/**
 * Parameters are passed through under the children's names. isSelected and onClick become
 * showMarks and onShowMarksChange, and onSelect filters badge items. isLocked, onRelease and
 * isDisabled drive the slider's tip and shake.
 */
@Composable
fun QuickDelete(
    modifier: Modifier = Modifier,
    mode: Int = -1,
    manager: EffectStateManager,
    isSelected: Boolean,
    onClick: () -> Unit,
    onDelete: () -> Unit,
    onSelect: (Int, BadgeItem) -> Boolean,
    sliderState:  PainterSliderState,
    effectMode: Int,
    isLocked: () -> Boolean,
    onRelease: () -> Unit,
    isDisabled: () -> Boolean,
    smearState: SmearState
) {

    // With mode 1, the controller background is painted on the column itself. Any other value,
    // including the default -1, only fills the width and leaves the background to the slider.
    Column(
        modifier = modifier.then(
            if (mode == 1) Modifier
                .fillMaxSize()
                .background(colorResource(R.color.controller_bg_color))
            else Modifier.fillMaxWidth()
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // In both layouts onDelete is wired to the slider's switch button.
        if (mode == 1) {
            // 先显示 Slider，再显示 Effect（无 title）
            QuickDeleteSlider(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(80.dp),
                sliderState = sliderState,
                visibility = effectMode,
                size = DpSize(32.dp, 32.dp),
                onSwitchClick = onDelete,
                showTip = isLocked,
                onTipDismiss = onRelease,
                shouldShake = isDisabled
            )
            // For any effectMode other than 1, only the slider is shown. The same value also
            // reaches the slider as its visibility.
            if (effectMode == 1) {
                QuickDeleteEffect(
                    modifier = Modifier.fillMaxWidth(),
                    effectStateManager = manager,
                    showMarks = isSelected,
                    badgeItemFilter = onSelect,
                    onShowMarksChange = onClick
                )
            }
        } else {
            // 先显示 Effect，再显示 Slider
            if (effectMode == 1) {
                QuickDeleteEffect(
                    modifier = Modifier.fillMaxWidth(),
                    effectStateManager = manager,
                    showMarks = isSelected,
                    badgeItemFilter = onSelect,
                    onShowMarksChange = onClick
                )
            }
            // In this layout the slider carries the background and 5dp/40dp vertical padding. Its
            // height comes from its intrinsic minimum, and its icons are 24dp instead of the 32dp
            // used when mode is 1.
            QuickDeleteSlider(
                modifier = Modifier
                    .background(color = colorResource(id = R.color.controller_bg_color))
                    .padding(top = 5.dp, bottom = 40.dp)
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min),
                sliderState = sliderState,
                visibility = effectMode,
                size = DpSize(24.dp, 24.dp),
                onSwitchClick = onDelete,
                showTip = isLocked,
                onTipDismiss = onRelease,
                shouldShake = isDisabled
            )
        }
    }

    // This is emitted after the Column rather than inside it, so the window is placed by the
    // caller's layout and not stacked with the slider.
    if (smearState.isActive()) {
        DeleteLoadingWindow(smearState)
    }
}
