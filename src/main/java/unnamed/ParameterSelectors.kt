package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// The Kotlin form of FormatSelectorKt.java and WatermarkSelectorKt.java (compiled Compose that
// Kotlin callers cannot call as composables).

/** The export format options. */
@Composable
fun FormatSelector(modifier: Modifier, formatSetting: FormatSetting) {
    IndicatorOutlinedGroupButton(modifier, formatSetting)
}

/** The watermark options, shown only while watermark removal is offered. */
@Composable
fun WatermarkSelector(modifier: Modifier, watermarkParameterState: WatermarkParameterState) {
    if (watermarkParameterState.isRemoveWatermarkEnabled()) {
        IndicatorOutlinedGroupButton(modifier, watermarkParameterState)
    }
}
