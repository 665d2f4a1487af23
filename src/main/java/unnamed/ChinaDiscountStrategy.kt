/*
 * Runs a purchase flow for one yearly subscription product, with a renewal-agreement checkbox that
 * must be ticked before buying. queryGoods loads the product record, checks that it is a shown
 * subscription with rightsType 1, and builds a DiscountGoods carrying price strings and the
 * CommodityBean. precheck holds the purchase while the box is unticked: it remembers the goods and
 * opens a dialog, and confirming that dialog ticks the box and calls startPurchase with the
 * remembered goods. canPurchase asks for a login if needed and then hands the commodity to
 * SubscribeManager. attach registers SubscribeManager's result launcher and detach releases it.
 * Compose state for the dialog and the checkbox is shared by the callbacks and the UI.
 */
package unnamed

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.ralbenex.account.activity.UserAgreeActivity
import com.ralbenex.account.contract.LoginResultContract
import com.ralbenex.account.newSubscribe.MbServiceDescAct
import com.ralbenex.account.newSubscribe.SubscribeManager
import com.ralbenex.account.newSubscribe.commodity.CommodityBean
import com.ralbenex.account.ui.user.PurchaseAgreementActivity
import com.ralbenex.accountaervice.moudle.ProductDataV2
import com.ralbenex.accountaervice.net.exception.ResultException
import com.ralbenex.commont.base.activity.BaseActivity
import java.util.concurrent.CancellationException

class ChinaDiscountStrategy : BasePurchaseFlow() {

    /**
     * The single product this flow loads and buys; it is also used as the id of the returned
     * DiscountGoods.
     */
    private val productId = "pr_vip_sub_year_0ff_50"

    /**
     * Created on first use; attach and detach manage its launcher over the activity's lifetime.
     */
    private val subscribeHelper: SubscribeManager by lazy { SubscribeManager() }

    override fun attach(activity: ComponentActivity) {
        super.attach(activity)
        // The purchase call in handleLoginAndPurchase relies on this registration, so attach has
        // to come before any purchase.
        subscribeHelper.registerResultLauncher(activity)
    }

    override fun detach(activity: ComponentActivity) {
        super.detach(activity)
        subscribeHelper.release()
    }

    /**
     * Each id matches a branch of onAgreementClick: 1 is the user agreement, 2 the privacy page, 3
     * the service description.
     */
    val choices: List<Int> = listOf(1, 2, 3)

    override fun optionIds(): List<Int> = choices

    override fun titleRes(): Int = agreementTitle

    override suspend fun queryGoods(activity: ComponentActivity): DiscountGoods = loadPurchaseInfo(activity)

    override suspend fun canPurchase(activity: ComponentActivity, goods: DiscountGoods): Boolean =
        handleLoginAndPurchase(activity, goods)

    /**
     * The index is passed to onAgreementClick, so this opens a page instead of restoring any
     * stored state.
     */
    override fun restoreState(index: Int) = onAgreementClick(index)

    override fun precheck(activity: ComponentActivity, goods: DiscountGoods): Boolean = canStartPurchase(activity, goods)

    suspend fun loadPurchaseInfo(activity: ComponentActivity): DiscountGoods {
        // getOrThrow passes a failed lookup on as an exception, and require throws
        // IllegalArgumentException unless the product is a shown subscription with rightsType 1.
        val product: ProductDataV2 = ResultKt2.getOrThrow(ProductRecordRepository.getProduct(productId))
        require(product.isSub && product.isShow && product.rightsType == 1) { "Failed requirement." }

        val commodityBean = SubscribeManager.toCommodityBean(product, AppServiceHolder.INSTANCE.getServices())
        val discountDays = commodityBean.discountDays
        // Converts the price to hundredths, e.g. 12.5 becomes 1250; toLong drops any remaining
        // fraction.
        val price = (commodityBean.price * 100.00).toLong()
        // Prefixes the full-width yuan sign U+FFE5, giving a string like "¥12.5" for a price of
        // 12.5.
        val priceTag = "\uffe5${commodityBean.price}"

        // The free-trial tag is only built for a positive day count; zero or a negative count
        // gives an empty tag.
        val discountTag = if (discountDays > 0) {
            StringResolver2.resolve(activity, com.ralbenex.billingcommon.R.string.sub_free_tag, discountDays)
        } else {
            ""
        }
        val discountFinishButtonText = StringResolver2.resolve(
            activity,
            com.ralbenex.billingcommon.R.string.sub_year_tag,
            priceTag
        )
        val discountText = DiscountDescriptionHelper.getDiscountDescription(
            activity,
            false,
            discountDays,
            priceTag
        )
        val subject = commodityBean.subject
        // Regular and discounted values are the same number and the same string, so no separate
        // discounted amount is shown.
        return DiscountGoods(
            id = productId,
            price = price,
            discountPrice = price,
            priceStr = priceTag,
            discountPriceStr = priceTag,
            freeTrialDay = discountDays,
            freeTrialDes = discountTag,
            payBtnTextRes = com.ralbenex.commont.R.string.dialog_continue,
            payBtnTextSubtitle = discountFinishButtonText,
            des = discountText,
            subject = subject,
            source = commodityBean
        )
    }

    suspend fun handleLoginAndPurchase(
        activity: ComponentActivity,
        discount: DiscountGoods
    ): Boolean {
        // The services gate is checked first, and failing it returns false before any login
        // prompt.
        if (!AppServiceHolder.INSTANCE.getServices().canPurchase(activity)) {
            return false
        }
        val vipManager = VipManager.getInstance()
        // Without an available VIP manager the user must log in, and afterwards a non-empty token
        // is required; a null or empty token returns false.
        if (!vipManager.isAvailable()) {
            LogUtils2.log("login")
            val result = LoginResultContract.awaitLogin(activity)
            if (!result) {
                LogUtils2.log("login fail")
                return false
            }
            LogUtils2.log("login success")
            if (AccountCache.getToken()?.isEmpty() == false) {
                // A user who is already VIP after logging in has the activity finished, and the
                // CancellationException stops the calling coroutine instead of buying a second
                // time.
                if (SubscribeManager.isVipUser()) {
                    activity.finish()
                    throw CancellationException()
                }
            } else {
                return false
            }
        }
        // The cast succeeds for goods built by loadPurchaseInfo, which always sets source to a
        // CommodityBean.
        return subscribeHelper.purchase(
            activity,
            discount.source as CommodityBean,
            1
        )
    }

    fun onAgreementClick(type: Int) {
        // Does nothing when no activity is attached; type values other than 1 to 3 are ignored.
        val activity = activity ?: return
        if (type == 1) {
            UserAgreeActivity.startUserAgreement(activity)
        } else if (type == 2) {
            UserAgreeActivity.startPrivacy(activity)
        } else if (type == 3) {
            activity.startActivity(Intent(activity, MbServiceDescAct::class.java))
        }
    }

    /**
     * Kept as Compose state so the radio button and the dialog recompose when the callbacks change
     * these values.
     */
    private var dialogVisible by mutableStateOf(false)
    private var agreeChecked by mutableStateOf(false)

    override fun errorMessage(info: DiscountGoods, error: Throwable?): String {
        // A ResultException's errMsg is used only when it is non-null and non-empty; every other
        // case falls back to the base message.
        return if (error is ResultException) {
            error.errMsg?.ifEmpty { super.errorMessage(info, error) } ?: super.errorMessage(info, error)
        } else {
            super.errorMessage(info, error)
        }
    }

    // Until the agreement is accepted, show the dialog and keep the purchase to resume it afterwards.
    fun canStartPurchase(activity: ComponentActivity, info: DiscountGoods): Boolean {
        // Stays true for this instance until the radio button is tapped again.
        if (agreeChecked) {
            return true
        }
        // A later blocked purchase replaces any goods stored earlier.
        pendingPurchaseInfo = info
        dialogVisible = true
        return false
    }

    override val content: @Composable () -> Unit = {
        subscriptionAgreementContent()
    }

    fun agreementContent(): @Composable () -> Unit = content

    /**
     * Returned through agreementTitle, and titleRes() returns agreementTitle.
     */
    private val titleRes: Int = com.ralbenex.usercenter.R.string.unbind_sub_note_title_xm
    val agreementTitle: Int
        get() = titleRes

    /**
     * Written by canStartPurchase and read by onDialogConfirm; it is not cleared after use.
     */
    private var pendingPurchaseInfo: DiscountGoods? = null

    /**
     * agreeChecked is set before startPurchase runs, so any precheck after confirming returns
     * true. With nothing stored, confirming only ticks the box and closes the dialog.
     */
    private fun onDialogConfirm() {
        val info = pendingPurchaseInfo
        agreeChecked = true
        dialogVisible = false
        if (info != null) {
            (activity?.application as? LifecycleCallbacks2)?.onAgreementAccepted()
            startPurchase(info)
        }
    }

    private fun onDialogDismiss() {
        dialogVisible = false
    }

    /**
     * Any link in the dialog closes it and opens the purchase agreement page; the purchase is not
     * resumed.
     */
    private fun onLinkClicked(annotation: LinkAnnotation) {
        dialogVisible = false
        onClickAgreement()
    }

    private fun onDialogClose() {
        dialogVisible = false
    }

    /**
     * Toggles the box, so a second tap unticks it and precheck blocks purchases again.
     */
    private fun onClickAgreeSkuAgreement() {
        agreeChecked = !agreeChecked
    }

    /**
     * A failure to start the agreement page is logged and not rethrown.
     */
    private fun onClickAgreement() {
        try {
            val activity = activity ?: return
            val intent = Intent(activity, PurchaseAgreementActivity::class.java)
            activity.startActivity(intent)
        } catch (e: Exception) {
            LogUtils2.log(e)
        }
    }

    @Composable
    private fun subscriptionAgreementDialogContent() {
        SubscribeProtocolContent(
            protocolClick = { onLinkClicked(it) },
            dismiss = { onDialogDismiss() },
            toSubscribeBack = { onDialogConfirm() }
        )
    }

    @Composable
    private fun subscriptionAgreementContent() {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            Row(
                modifier = Modifier.padding(top = 5.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Shows agreeChecked, and both selected and unselected states use the same blue.
                MiniRadioButton(
                    selected = agreeChecked,
                    onClick = { onClickAgreeSkuAgreement() },
                    colors = RadioButtonDefaults.colors(
                        selectedColor = Color(0xFF3D73FF),
                        unselectedColor = Color(0xFF3D73FF),
                    )
                )
                Text(
                    text = stringResource(id = com.ralbenex.usercenter.R.string.label_agree),
                    modifier = Modifier.padding(start = 6.dp),
                    color = Color(0x8A333333),
                    fontSize = 12.sp,
                )
                // Tapping this text opens the agreement page directly, without the dialog.
                Text(
                    modifier = Modifier
                        .clickable { onClickAgreement() }
                        .padding(start = 2.dp),
                    text = stringResource(id = com.ralbenex.usercenter.R.string.automatic_renewal_agreement),
                    color = Color(0xFF3D73FF),
                    fontSize = 12.sp,
                )
            }
        }

        // The dialog is drawn beside the checkbox row and only while dialogVisible is true; a back
        // press or outside tap just closes it without buying.
        if (dialogVisible) {
            Dialog(onDismissRequest = { onDialogClose() }) {
                subscriptionAgreementDialogContent()
            }
        }
    }

    companion object {
        /**
         * require throws IllegalArgumentException unless the VIP manager is available, and a
         * failed member-data refresh throws. The result is true when the refreshed user is not
         * VIP.
         */
        suspend fun checkVipStatus(activity: ComponentActivity): Boolean {
            require(VipManager.getInstance().isAvailable())
            ResultKt2.getOrThrow(LoginRepository.getMemberData())
            return !VipManager.getInstance().isVip()
        }
    }
}
