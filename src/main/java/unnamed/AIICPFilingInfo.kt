package unnamed

import com.ralbenex.codeutils.AppUtils
import com.ralbenex.usercenter.R

/**
 * The texts of the AI service filing page. The filing texts themselves are not in the project's
 * resources, so the page shows the one string it has for them (the page title) and no footer.
 */
class AIICPFilingInfo(
    val mainText: String = AppUtils.getApp().getString(R.string.mine_ai_icp_filing),
    val footerText: String = "",
)
