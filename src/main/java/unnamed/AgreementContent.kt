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

/**
 * Renders the agreement route: the top bar title and the web content are both looked up by the
 * route's type through the same mapper.
 */
class AgreementContent(
    private val onBack: () -> Unit
) : VirtualFragmentRenderer<AgreementRoute> {

    private val mapper = DefaultAgreementUrlProvider()

    @Composable
    override fun render(
        padding: PaddingValues,
        route: AgreementRoute
    ) {
        val type = route.type

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .padding(padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TitleTopBar(
                title = mapper.getTitleResId(type),
                onClick = { onBack() }
            )

            // weight(1f) gives the web content only the height left below the top bar, and
            // clipToBounds keeps it from drawing outside that box.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
            ) {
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
}
