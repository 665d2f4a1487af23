/*
 * Abstract back-retain manager that adds auto-renewal agreement handling to subscription pages,
 * leaving refresh, discount queries, content creation and the agreement lookup to subclasses.
 * doPreInit stores the result of fetchAgreed in a private flag that isNewUser returns, so
 * isNewUser reads false until doPreInit has run. One lazily built annotatedAgreement text is
 * shared by the applyPrimaryAgreement and applySecondaryAgreement extensions. Each of them copies
 * its content with that text as the checkbox label and a toast for when the box is unchecked.
 * Retention is enabled only for logged-in non-VIP users, and its probability and maximum count
 * come from EffectSettings.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import com.ralbenex.account.activity.UserAgreeActivity
import com.ralbenex.account.newSubscribe.SubServiceAgreementActivity
import com.ralbenex.billingcommon.retain.BackRetainManager
import com.ralbenex.billingcommon.retain.BestDiscountsContent
import com.ralbenex.billingcommon.retain.RetainContent

/**
 * 订阅页面自动续订协议辅助类
 *
 * 封装自动续订协议、协议文本构建、协议点击处理逻辑
 */
abstract class AutoRenewAgreementBase(context: Context) : BackRetainManager(context) {

    /** 是否已同意 */
    private var agreed = false

    /** 自动续订协议文案，只有协议名称部分可点击 */
    val annotatedAgreement: AnnotatedString by lazy {
        // Built once, on first access, from the context strings current at that time.
        buildAnnotatedString {
            val agreePrefix = context.getString(com.ralbenex.usercenter.R.string.label_agree)
            val agreementText = context.getString(com.ralbenex.usercenter.R.string.automatic_renewal_agreement)

            append(agreePrefix)
            withStyle(
                SpanStyle(
                    color = TelsaTecColors.primaryColor,
                    textDecoration = TextDecoration.Underline
                )
            ) {
                append(agreementText)
            }
            // Length after both appends, so the link covers only the agreement name. For example,
            // a 2-char prefix and a 6-char name give the range 2 to 8.
            val end = length

            // The tag is the agreement text itself, and a click calls openSubServiceAgreement,
            // which subclasses may override.
            addLink(
                LinkAnnotation.Clickable(
                    tag = agreementText,
                    linkInteractionListener = {
                        openSubServiceAgreement()
                    }
                ),
                start = agreePrefix.length,
                end = end
            )
        }
    }


    abstract override suspend fun doRefresh()
    abstract override suspend fun queryDiscountStatus(): Int
    abstract override suspend fun queryBestDiscountStatus(): Int


    override fun getRetainProbability(): Int = EffectSettings.backRetainProbability
    override fun getMaxRetainCount(): Int = EffectSettings.backRetainMaxFrequency


    override fun isEnabled(): Boolean {
        // Both checks go through the same VipManager instance, and a logged-out user is never
        // enabled.
        return VipManager.getInstance().isLoggedIn() && !VipManager.getInstance().isVip()
    }

    override fun isNewUser(): Boolean {
        // Returns the flag stored by doPreInit rather than computing anything here.
        return agreed
    }

    abstract override fun createBestDiscountInfo(): BestDiscountsContent

    abstract override fun createRetainInfo(): RetainContent

    /** 格式化月度订阅标签 */
    fun formatSubMonthTag(monthPriceStr: String): String {
        // The month price string is passed as the format argument of the sub_month_tag resource.
        return context.getString(com.ralbenex.billingcommon.R.string.sub_month_tag, monthPriceStr)
    }

    /** 查询用户是否已同意协议 */
    abstract suspend fun fetchAgreed(): Boolean

    override suspend fun doPreInit() {
        // Must run before isNewUser is read, otherwise the flag keeps its false default.
        agreed = fetchAgreed()
    }

    /** 打开订阅服务协议 */
    open fun openSubServiceAgreement() {
        context.startActivity(
            Intent(context, SubServiceAgreementActivity::class.java)
        )
    }

    /**
     * 构建协议点击文本列表（隐私政策、用户协议、会员服务协议）
     */
    fun buildAgreementLinks(activity: Activity): List<ClickText> {
        // The order is privacy policy, then user agreement, then the member service entry only
        // when getMemberServiceIntent returns non-null, giving two or three items. The clicks
        // launch from the given activity, not from the stored context.
        return buildList {
            // 隐私政策
            add(
                ClickText(
                    text = AnnotatedString(
                        context.getString(com.ralbenex.usercenter.R.string.setting_privacy_policy)
                    ),
                    onClick = { UserAgreeActivity.startPrivacy(activity) }
                )
            )

            // 用户协议
            add(
                ClickText(
                    text = AnnotatedString(
                        context.getString(com.ralbenex.usercenter.R.string.setting_user_agreement)
                    ),
                    onClick = { UserAgreeActivity.startUserAgreement(activity) }
                )
            )

            // 会员服务协议（默认不显示）
            getMemberServiceIntent()?.let { serviceIntent ->
                add(
                    ClickText(
                        text = AnnotatedString(
                            context.getString(com.ralbenex.usercenter.R.string.setting_member_service_agreement)
                        ),
                        onClick = { activity.startActivity(serviceIntent) }
                    )
                )
            }
        }
    }

    /** 获取会员服务协议 Intent，默认 null（不显示） */
    open fun getMemberServiceIntent(): Intent? = null

    /** 将自动续订协议应用到 BestDiscountsContent */
    fun BestDiscountsContent.applyPrimaryAgreement(): BestDiscountsContent = copy(
        checkBoxText = annotatedAgreement,
        toastNoAgreement = {
            ToastUtils.show(this@AutoRenewAgreementBase.context, "请详细阅读《自动续费协议》并点击同意。", 0)
        }
    )

    /** 将自动续订协议应用到 RetainContent */
    fun RetainContent.applySecondaryAgreement(): RetainContent = copy(
        checkBoxText = annotatedAgreement,
        toastNoAgreement = {
            ToastUtils.show(this@AutoRenewAgreementBase.context, "请详细阅读《自动续费协议》并点击同意。", 0)
        }
    )
}
