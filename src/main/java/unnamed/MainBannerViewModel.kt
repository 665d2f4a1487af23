package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralbenex.telsatec.mainfragment.ui.VipStateObservable

/** The main page banner's state and actions, as the banner composables use them. */
interface MainBannerViewModel {
    val vipState: VipStateObservable
    val signInVisibleState: MutableState<Boolean>
    val inviteVisibleState: MutableState<Boolean>

    fun showSignInDialogIfNeeded()
    fun showInviteDialog()
    fun getBannerType(): Int
    fun getBannerTypeValue(): Int
    fun hasBannerInfo(): Boolean
    fun onBannerVisibleChanged(isVisible: Boolean)

    @Composable
    fun PrepareBanner()
    fun onBannerRefresh()
    fun onBannerConfirm()
    fun onFragmentStop()

    /** Called when the banner is reset; an implementer adds what it must reset of its own state. */
    fun onBannerReset() {}
}
