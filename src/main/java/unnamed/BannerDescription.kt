package unnamed

import androidx.compose.runtime.Composable

/** The text line a VIP banner shows under its title. */
interface BannerDescription {
    @Composable
    fun text(): String
}
