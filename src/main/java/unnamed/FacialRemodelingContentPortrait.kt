package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
fun FacialRemodelingContentPortrait(
    state: FacialRemodelingContentState,
    callbacks: FacialRemodelingContentCallbacks
) {
    // Inner panel children are laid out top to bottom, starting with the optional error indicator.
    Column(
        modifier = Modifier.consumeOtherPointers().fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The error indicator is only composed while showIndicator is set, and sits above the
        // controls panel.
        if (state.showIndicator) ErrorMessage(
            state.indicatorIndex,
            callbacks.indicatorCallback
        )
        state.slider?.let { }
        Column(
            modifier = Modifier.fillMaxWidth().background(Color(0xFAFFFFFF)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                SkinResetButton(
                    onClick = callbacks.resetCallback
                )
                VerticalDivider()
                EffectsList(
                    state.effects,
                    state.effectIndex,
                    callbacks.effectItemCallback,
                    Modifier.weight(1f),
                    state.effectChangeMap
                )
            }
        }
    }
}
