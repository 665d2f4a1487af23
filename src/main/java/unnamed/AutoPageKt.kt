package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.ralbenex.commont.R as CommontR
import com.ralbenex.photoeraser.R
import com.ralbenex.photoeraser.controller.deleteobject.ui.EraseEffectComposeAdapter

/**
 * The delete-object page's auto mode (route 1): the outlines are picked on the canvas. A failed
 * detection (PREPARING) shows the retry button, a running selection the go button that erases the
 * picked outlines, and an analyzed result the effect list.
 */
@Composable
fun AutoPage(modifier: Modifier, controller: AutoRegionController, orientation: Int) {
    Column(
        modifier.fillMaxWidth().background(Color(0xFAFFFFFF)),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        when (controller.getStatus()) {
            1 -> Image(
                painter = painterResource(R.drawable.ic_effect_retry),
                contentDescription = null,
                modifier = Modifier.padding(16.dp).size(46.dp).clickable { controller.prepareAutoSelect() }
            )

            5 -> EraseEffectComposeAdapter(
                viewModel = controller.host,
                modifier = Modifier
                    .padding(12.dp)
                    .fillMaxWidth()
                    .background(Color(0xFFF8F8F8), RoundedCornerShape(8.dp)),
                onItemClick = controller::handleAction
            )

            else -> if (controller.isAutoSelecting()) {
                Image(
                    painter = painterResource(CommontR.drawable.icon_effect_go),
                    contentDescription = null,
                    modifier = Modifier.padding(16.dp).size(46.dp).clickable { controller.dispatchAutoSelect() }
                )
            }
        }
    }
}

/** The text mode (route 2) has the auto mode's page. */
@Composable
fun ModeBody(modifier: Modifier, mode: TertiaryMode, orientation: Int) {
    AutoPage(modifier, mode, orientation)
}
