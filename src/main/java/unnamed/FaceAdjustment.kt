package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.ralbenex.bodybeautify.controller.faceadjustment.ui.FaceAdjustmentOptionsBar
import com.ralbenex.commont.base.windowadapter.WindowMode

@Composable
fun FaceAdjustment(
    modifier: Modifier = Modifier,
    viewModel: FaceAdjustmentState,
    windowMode: Int,
    type: Int
){
    // The white full-size background is added only when WindowMode.Companion.getWPA(type) is true;
    // otherwise the caller's modifier is used unchanged.
    val optimizedModifier = modifier.faceAdjustmentBackground(type)

    // The pager calls each option slot with its own argument, which is passed through to that bar,
    // slider or banner.
    FaceAdjustmentPager(
        modifier = optimizedModifier,
        adjustItem = type,
        firstOption = { ClassificationBar(viewModel, it) },
        secondOption = { FaceAdjustmentOptionsBar(viewModel, it) },
        thirdOption = { FaceAdjustmentSlider(viewModel, it) },
        fourthOption = { showVipBanner(viewModel, windowMode, it) },
        fifthOption = { FaceAdjustmentThirdOption(viewModel, it) },
    )
}

/**
 * Appends a full-size white background when the window adapter accepts the given mode.
 */
fun Modifier.faceAdjustmentBackground(type: Int): Modifier = this.then(
    if (WindowMode.Companion.getWPA(type))
        Modifier.fillMaxSize().background(Color.White)
    else
        Modifier
)
