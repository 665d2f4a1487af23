/*
 * Renders a full-width ad strip for the gallery. It is a Box filled with the view model's divider
 * color and padded 2dp at the top, so that color shows as a thin line above the centered banner
 * embedded through AndroidView.
 */
package unnamed

import android.content.Context

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

import com.belroro.ads.AdBannerView
import com.ralbenex.album.GalleryViewModel

private fun createAdBannerView(context: Context): AdBannerView {
    return AdBannerView(context)
}

@Composable
fun galleryAd(model: GalleryViewModel)  {

    Box(Modifier.fillMaxWidth()
        .background(model.getDividerColor())
        .padding(top=2.dp),
        contentAlignment = Alignment.Center){
        // AndroidView calls the factory to create the banner view. With no update lambda, the view
        // is not reconfigured when the composable recomposes.
        AndroidView(
            factory = { context-> createAdBannerView(context) },
        )
    }
}
