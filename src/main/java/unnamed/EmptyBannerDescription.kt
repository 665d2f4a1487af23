/*
 * Supplies a banner description whose text is always empty, used as the fallback kind.
 */
package unnamed

import androidx.compose.runtime.Composable

object EmptyBannerDescription : BannerDescription {
    @Composable
    override fun text(): String = ""
}
