/*
 * Implements the banner model and guide listener with constant answers: banner mode 4, never
 * dismissed, zero clicks, and every lifecycle or click callback ignored. Only onGuideShown does
 * anything, forwarding to the GuideListener default.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import com.ralbenex.commont.remoteBanner.RemoteBannerBean
import com.ralbenex.telsatec.mainfragment.ui.VipStateObservable

internal class PreviewMainBannerState : MainBannerViewModel, GuideListener {
    private val vipState = VipStateObservable()

    override fun getBannerMode(): Int = 4

    override fun onRelease() = Unit

    override fun onBannerClick(id: String, bean: RemoteBannerBean) = Unit

    override fun onHide() = Unit

    override fun getVipState(): VipStateObservable = vipState

    override fun getDismissed(): Boolean = false

    /**
     * The value is dropped, so getDismissed keeps returning false.
     */
    override fun setDismissed(value: Boolean) = Unit

    override fun onStart() = Unit

    override fun onStop() = Unit

    override fun getClickCount(): Int = 0

    @Composable
    override fun prepare() = Unit

    /**
     * Both states start true and nothing in this class changes them.
     */
    override val visibleState = mutableStateOf(true)
    override val loadingState = mutableStateOf(true)

    override fun onDestroy() {
    }

    override fun onGuideShown() {
        super<GuideListener>.onGuideShown()
    }
}
