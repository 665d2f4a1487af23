package com.ralbenex.account

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LocalPinnableContainer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

import com.ralbenex.commont.ad.DisplayBannerAdView

object ComposableSingletonsUserCenterFragmentKt {
    /**
     * Lazy list item showing a banner ad; the item stays pinned while it is composed
     * so the ad view is not disposed when it scrolls out of view.
     */
    val bannerItem: @Composable LazyItemScope.() -> Unit = {
        val container = LocalPinnableContainer.current
        DisposableEffect(container) {
            // Keyed on the container: when it changes, the old effect is disposed, releasing its
            // pin before the new container is pinned. With no container, nothing is pinned and the
            // item can be disposed normally.
            PinnedHandleDisposer(container?.pin())
        }
        AndroidView(
            factory = { DisplayBannerAdView(it) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 12.dp),
        )
    }
}
