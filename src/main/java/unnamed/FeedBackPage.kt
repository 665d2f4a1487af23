/*
 * Registers a navigation destination that shows a feedback or report form and pops back from it.
 * The FeedBack route's report flag picks the mode. FeedBackPage lays out a back icon, then a
 * weighted box whose measured height passes through clampHeight into FeedbackUI, then a send-state
 * tip. A remembered Ref carries the last accepted height between recompositions, and a remembered
 * FeedbackApiHelper takes submitted feedback and is given the same onBack for its tip.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.Ref
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.shape.CircleShape
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.toRoute

import com.ralbenex.commont.R
import com.ralbenex.commont.feedback.FeedbackUI

import kotlin.math.abs

fun NavGraphBuilder.feedBack(navController: NavHostController, paddingValues: PaddingValues) {
    composable<FeedBack> { backStackEntry ->
        Box(modifier = Modifier.padding(paddingValues)) {
            // toRoute rebuilds the typed FeedBack destination from this entry's arguments, and
            // only its report flag is read.
            val isReport = backStackEntry.toRoute<FeedBack>().report
            FeedBackPage(isReport) {
                navController.popBackStack()
            }
        }
    }
}

// Keeps the last height unless the new one differs from it by more than 50dp.
fun clampHeight(originH: Float, dpWrapFeedBack: Ref<Dp>): Float {
    // Heights are dp values 300 below the available height. Null means none has been accepted yet,
    // so the first call always stores the new height and returns it.
    val lastH = dpWrapFeedBack.value
    val newH = (originH - 300f).dp
    if (lastH == null)
        dpWrapFeedBack.value = newH
    else {
        // Example: 800 gives 500, which is stored. Then 830 gives 530, only 30 away, so 500 is
        // returned. Then 900 gives 600, 100 away, so 600 is stored and returned.
        if (abs(newH.value - lastH.value) > 50f)
            dpWrapFeedBack.value = newH
        else {
            return lastH.value
        }
    }
    return originH - 300f
}

@Composable
fun FeedBackPage(isReport : Boolean, onBack: () -> Unit) {

    val focusManager = LocalFocusManager.current
    // This is a plain Ref, not state, so writing to it inside clampHeight does not schedule
    // another recomposition.
    val feedBackHeight = remember { Ref<Dp>() }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .clickable(interactionSource = null, indication = null) {
                // Tapping any part of the page that nothing else handles removes focus, and
                // showing no ripple because indication is null.
                focusManager.clearFocus()

            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {


        Icon(
            modifier = Modifier
                .padding(
                    start = 15.dp,
                    top = 20.dp,
                )
                .size(30.dp)
                .statusBarsVisibilityClick(onBack)
                .solidBorder(
                    6.dp,
                    0.dp,
                    6.dp,
                    Color(0x0F000000),
                    Color.White,
                    CircleShape
                )
                .padding(5.dp),
            painter = painterResource(id = R.drawable.icon_black_back),
            contentDescription = stringResource(id = R.string.describe_back),
        )
        // Remembering it keeps one helper, and any send state it holds, across recompositions.
        val feedbackApiHelper = remember {
            FeedbackApiHelper()
        }

        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)

                .padding(top = 30.dp, bottom = 40.dp),

            ) {
            // maxHeight is what remains after the icon row, the weight(1f) share and the 70dp of
            // vertical padding.
            val height = clampHeight(this.maxHeight.value, feedBackHeight)

            FeedbackUI(
                Modifier, isReport, height.dp,
                submit = { feedbackApiHelper.sendFeedback(it) }
            )


        }



        // The tip gets the same back action as the icon, so it can leave the page.
        feedbackApiHelper.FeedbackSendStateTip {
            onBack.invoke()
        }
    }

}
