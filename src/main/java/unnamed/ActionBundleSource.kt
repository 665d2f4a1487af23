package unnamed

import android.os.Bundle
import com.ralbenex.analytics.ip.IpBean

/**
 * The parameters every analytics event carries: where the user is and whether the user is a member.
 */
interface ActionBundleSource {

    /** "会员" for a VIP user, else "非会员". */
    fun premiumStatus(): String = if (VipManager.getInstance().isVip()) "会员" else "非会员"

    fun putBaseParams(bundle: Bundle): Bundle {
        bundle.putString("Country", IpBean.getCurrentCountry())
        bundle.putString("Channel", AppFeatures.getDeviceBrand())
        return bundle
    }

    fun putExtraParams(bundle: Bundle): Bundle {
        bundle.putString("PremiumStatus", premiumStatus())
        return bundle
    }
}
