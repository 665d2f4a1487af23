/*
 * Shows an agreement page for a route and, through its companion, a separate login agreement
 * prompt. The page stacks a title bar over a web content area that takes all the remaining height.
 * It looks up the route's type once and hands that value to both parts. One provider instance
 * supplies the title resource and is also passed to showWebViewContent. Back taps are forwarded to
 * the injected onBack callback, and the renderer keeps no navigation state of its own.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import com.ralbenex.account.activity.DefaultAgreementUrlProvider
import com.ralbenex.account.virtualfragment.AgreementRoute
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.usercenter.R

class AgreementContent(
    private val onBack: () -> Unit
) : VirtualFragmentRenderer<AgreementRoute> {

    /**
     * Created once per renderer and shared by the title lookup and the web content, so both read
     * the same mapping.
     */
    private val mapper = DefaultAgreementUrlProvider()

    @Composable
    override fun render(
        padding: PaddingValues,
        route: AgreementRoute
    ) {
        // Read once so the title and the web content are built from the same type value.
        val type = route.type

        // The background comes before padding, so the white covers the whole area including the
        // padding region, while the children stay inside the insets.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .padding(padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The title bar only forwards the tap; nothing else happens on back.
            TitleTopBar(
                title = mapper.getTitleResId(type),
                onClick = { onBack() }
            )

            // weight(1f) gives this box all the height left after the title bar has been measured.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
            ) {
                // clipToBounds keeps the web content's drawing inside the box, so it cannot paint
                // over the title bar.
                showWebViewContent(
                    modifier = Modifier
                        .fillMaxSize()
                        .clipToBounds(),
                    urlType = type,
                    provider = mapper
                )
            }
        }
    }

    companion object {
        /**
         * The login agreement prompt shown by UserAgreementDialog: the agreement message for the app
         * named [appName], then agree and disagree. It never closes itself; the dialog acts on the
         * two callbacks.
         */
        @JvmStatic
        @Composable
        fun show(appName: String, onDisagree: () -> Unit, onAgree: () -> Unit) {
            // A white card with rounded corners and less padding at the bottom than at the top;
            // its children are centered horizontally.
            Column(
                Modifier
                    .fillMaxWidth()
                    .background(Color.White, RoundedCornerShape(8.dp))
                    .padding(start = 20.dp, end = 20.dp, top = 20.dp, bottom = 10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(id = com.ralbenex.commont.R.string.dialog_tip),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color(0xFF0F172A)
                )
                // appName fills the format argument of the message resource.
                Text(
                    text = stringResource(R.string.login_agreement_dialog_msg, appName),
                    fontSize = 14.sp,
                    modifier = Modifier.padding(top = 20.dp),
                    color = Color(0xFF0F172A),
                    textAlign = TextAlign.Center
                )
                // Modifier order matters here: the top padding sits outside the blue bar,
                // clickable follows the background so the tap area is the full 36dp bar, and
                // wrapContentSize comes last to center the label in it.
                Text(
                    text = stringResource(id = com.ralbenex.commont.R.string.dialog_agree),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.W500,
                    color = Color(0xFFFFFFFF),
                    modifier = Modifier
                        .padding(top = 20.dp)
                        .fillMaxWidth()
                        .height(36.dp)
                        .background(Color(0xFF3D73FF), RoundedCornerShape(8.dp))
                        .clickable { onAgree() }
                        .wrapContentSize()
                )
                // The second action has no background; the 48dp minimum width and 36dp height
                // widen the tap target beyond the text, and the 4dp padding lies outside that
                // target.
                Text(
                    text = stringResource(id = com.ralbenex.commont.R.string.dialog_disagree),
                    fontSize = 14.sp,
                    color = Color(0xCC0F172A),
                    modifier = Modifier
                        .padding(4.dp)
                        .widthIn(min = 48.dp)
                        .height(36.dp)
                        .clickable { onDisagree() }
                        .wrapContentSize()
                )
            }
        }
    }
}
