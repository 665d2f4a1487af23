package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ralbenex.body.R

/** The VIP banner's line when the adjustment needs membership (no free use left). */
class VipBannerDescription : BannerDescription {
    @Composable
    override fun text(): String = stringResource(R.string.face_adjustment_vip_banner_desc)
}
