package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.ralbenex.account.virtualfragment.AIICPFilingRoute

/**
 * The AI service filing page of the user center, shown like the about-us page on a white surface;
 * back pops the page.
 */
class AIICPFilingFragment : VirtualFragmentContent<AIICPFilingRoute>() {

    @Composable
    override fun render(paddingValues: PaddingValues, route: AIICPFilingRoute) {
        Surface(color = Color.White) {
            AIICPFilingScreen(
                modifier = Modifier.padding(paddingValues),
                onBack = { pop() },
            )
        }
    }
}
