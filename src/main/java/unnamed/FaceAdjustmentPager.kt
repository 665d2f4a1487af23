package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.ralbenex.commont.base.windowadapter.WindowMode

/**
 * The face-adjustment panel's slots, each called with [adjustItem] (the window mode): the
 * category bar ([firstOption]), the parameter list ([secondOption]), the strength slider
 * ([thirdOption]), the VIP banner ([fourthOption]) and the select-face button ([fifthOption]).
 * In a landscape window they stack down the side panel, the list taking the room left; in
 * portrait the face button and slider float above the banner and the white list/category card
 * at the bottom.
 */
@Composable
fun FaceAdjustmentPager(
    modifier: Modifier = Modifier,
    adjustItem: Int,
    firstOption: @Composable (Int) -> Unit,
    secondOption: @Composable (Int) -> Unit,
    thirdOption: @Composable (Int) -> Unit,
    fourthOption: @Composable (Int) -> Unit,
    fifthOption: @Composable (Int) -> Unit,
) {
    if (WindowMode.Companion.getWPA(adjustItem)) {
        Column(modifier = modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
            fifthOption(adjustItem)
            firstOption(adjustItem)
            Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
                secondOption(adjustItem)
            }
            thirdOption(adjustItem)
            fourthOption(adjustItem)
        }
    } else {
        Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.Bottom) {
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
                fifthOption(adjustItem)
            }
            thirdOption(adjustItem)
            fourthOption(adjustItem)
            Column(modifier = Modifier.fillMaxWidth().background(Color.White)) {
                secondOption(adjustItem)
                firstOption(adjustItem)
            }
        }
    }
}
