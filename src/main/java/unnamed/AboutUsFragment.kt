package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.ralbenex.account.moudle.UpdateAppModel
import com.ralbenex.account.virtualfragment.AboutUsRoute

/**
 * The about-us page of the user center: a white surface holding showAboutUs; back pops the page,
 * the update button starts the download of the offered version.
 */
class AboutUsFragment : VirtualFragmentContent<AboutUsRoute>() {

    @Composable
    override fun render(paddingValues: PaddingValues, route: AboutUsRoute) {
        Surface(color = Color.White) {
            showAboutUs(
                Modifier.padding(paddingValues),
                { navigateBack(this) },
                ::startUpdate,
            )
        }
    }

    companion object {
        @JvmStatic
        fun navigateBack(aboutUsFragment: AboutUsFragment) {
            aboutUsFragment.pop()
        }

        /** Any exception while starting the download is printed and swallowed, so this callback never throws. */
        @JvmStatic
        fun startUpdate(info: UpdateAppModel.DataBean) {
            try {
                val updateUrl = info.updateUrl
                UpdateManager.downloadUpdate(updateUrl, info.lastVersion)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
