/*
 * Embeds a DisplayBannerAdView in Compose through AndroidView, filling the caller's width.
 */
package unnamed

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.ralbenex.commont.ad.DisplayBannerAdView

/**
 * Used as the AndroidView factory, so the ad id is set once, when the view is created.
 */
private fun createBannerAdView(context: Context): DisplayBannerAdView =
    DisplayBannerAdView(context).setAdId(9)

@Composable
fun AdBanner(modifier: Modifier) {
    AndroidView(
        factory = ::createBannerAdView,
        modifier = modifier.fillMaxWidth(),
    )
}
