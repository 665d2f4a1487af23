/*
 * Fills a purchase agreement screen's view binding and routes every user action out through
 * constructor callbacks. bind sets disclaimer and subscription texts from feature flags, then
 * turns parts of the agreement, email and phone texts into colored clickable spans. The email and
 * phone spans build Intents handed to onIntent, and the agreement spans call the matching lambdas.
 * It also wires the back button and swaps a fixed app title in the layout's TextViews for the
 * running app's name. The listener fields are built at construction, so bind can run any time
 * after.
 */
package unnamed

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.View.OnClickListener
import com.ralbenex.telsatec.dialog.PrivacyDialog
import android.widget.TextView
import androidx.annotation.StringRes
import com.ralbenex.codeutils.AiEffectProcessor
import com.ralbenex.usercenter.R
import com.ralbenex.usercenter.databinding.FragmentUserPurchaseAgreementBinding

/**
 * Holds no navigation logic itself; starting activities and opening pages are left to the caller's
 * lambdas.
 */
class PurchaseAgreementBinder(
    val binding: FragmentUserPurchaseAgreementBinding,
    private val onIntent: (Intent) -> Unit,
    private val onUserAgreement: () -> Unit,
    private val onPrivacyPolicy: () -> Unit,
    private val onBack: () -> Unit,
) {
    fun bind() {

        // The disclaimer is replaced only under this flag, in Chinese or English by the cached
        // language check.
        if (AppFeatures.useCustomDisclaimer()) {
            if (AppFeatures.isChineseCached()) {
                binding.tag18.text =
                    "*在法律允许的范围内，Sample Company有权根据产品计划和运营情况独立决定会员服务的具体内容，并享有对本产品及服务的最终解释权。前述决定不经通知立即生效，你同意Sample Company对此免责。"
            } else {
                binding.tag18.text =
                    "* Within the scope permitted by law, Sample Company has the right to independently determine the specific content of member services according to the product plan and operation, and enjoy the final interpretation of this product and service. The foregoing decision takes effect immediately without notice, and you agree that Sample Company is exempt from liability."
            }
        }

        // With subscription info off, the four subscription rows are hidden and two labels switch
        // to alternate strings.
        if (AppFeatures.showSubscriptionInfo().not()) {
            binding.subscription1.visibility = View.GONE
            binding.subscription2.visibility = View.GONE
            binding.subscription3.visibility = View.GONE
            binding.subscription4.visibility = View.GONE
            binding.tvVipMode.setText(R.string.purchase_notice_tag4_two)
            binding.vipResume.setText(R.string.purchase_notice_tag10_two)
        }



        val content = getString(R.string.label_buying_16)
        val contact = getString(R.string.label_buying_13)
        val phone = getString(R.string.label_buying_14)
        // These labels are found with indexOf, so they must match the text of label_buying_16
        // exactly, including the Chinese book-title brackets.
        val userAgressText = if (AppFeatures.isChineseCached()) {
            "《用户协议》"
        } else {
            "User Agreement"
        }
        val privacyText = if (AppFeatures.isChineseCached()) {
            "《隐私条款》"
        } else {
            "Privacy Policy"
        }
        // Only the first occurrence of each label is linked.
        if (content.contains(userAgressText)) {
            setDualLinks(binding.tvPolicyA,
                content,
                content.indexOf(userAgressText),
                content.indexOf(userAgressText) + userAgressText.length,
                content.indexOf(privacyText),
                content.indexOf(privacyText) + privacyText.length,
                "#00ffbf",
                false,
                OnClickListener { v -> onUserAgreementClick(v) },
                OnClickListener { v -> onPrivacyClick(v) })
        }

        // Links the last 19 characters of contact; contact must be at least that long or the span
        // start is negative.
        setHexLink(binding.tvEmail,
            contact,
            contact.length - 19,
            contact.length,
            "#FF00FFBF",
            false,
            emailListener)

        // The phone row is visible only when the cached language is Chinese.
        if (AppFeatures.isChineseCached()) {
            binding.tvPhone.visibility = View.VISIBLE
        } else {
            binding.tvPhone.visibility = View.GONE
        }

        setColoredLink(binding.tvEmail,
            contact,
            contact.length - 24,
            contact.length,
            Color.CYAN,
            false,
            emailListener)

        // Links the last 8 characters of phone, which must be at least 8 long.
        setColoredLink(binding.tvPhone,
            phone,
            phone.length - 8,
            phone.length,
            Color.CYAN,
            false,
            dialListener)

        setColoredLink(binding.tvPhone,
            phone,
            phone.length - 8,
            phone.length,
            Color.CYAN,
            false,
            dialListener)

        binding.backButton.setOnClickListener {
            onBackClick(it)
        }
        var linearLayout = binding.linearLayout
        val appName = AiEffectProcessor.getAppName()

        // Skipped when the app name already equals the fixed title; only direct children of the
        // layout are searched.
        if (TextUtils.equals("Photo Retouch", appName).not()) {
            val childCount = linearLayout.childCount
            for (i in 0 until childCount) {
                val childAt = linearLayout.getChildAt(i)
                if (childAt is TextView) {
                    val textView = childAt as TextView
                    val text = textView.text
                    if (TextUtils.isEmpty(text) || !text.toString().contains("Photo Retouch")) {
                        continue
                    }
                    val spannableStringBuilder = text.toString()
                        .replace("Photo Retouch", appName)
                    // Assigning a plain String drops any spans the text had.
                    textView.text = spannableStringBuilder
                }
            }
        }
    }

    /**
     * Puts a ColoredLinkSpan over [start, end); despite its name, the underline flag only enlarges
     * that range 1.4 times.
     */
    private fun setColoredLink(
        textView: TextView,
        text: String,
        start: Int,
        end: Int,
        linkColor: Int,
        underline: Boolean,
        listener: OnClickListener,
    ) {
        val spanText = SpannableString(text)

        val relativeSizeSpan = RelativeSizeSpan(1.4f)

        val linkSpan = PrivacyDialog.ColoredLinkSpan(linkColor, listener)
        // INCLUSIVE_EXCLUSIVE extends the span over text inserted at start but not at end.
        spanText.setSpan(linkSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        if (underline) {
            spanText.setSpan(relativeSizeSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        // LinkMovementMethod makes the TextView dispatch taps to clickable spans in its text.
        textView.movementMethod = LinkMovementMethod.getInstance()

        textView.text = spanText
    }

    /**
     * Same as setColoredLink, except the color is handed to ColoredLinkSpan as a hex string.
     */
    private fun setHexLink(
        textView: TextView,
        text: String,
        start: Int,
        end: Int,
        hexColor: String,
        underline: Boolean,
        listener: OnClickListener,
    ) {
        val spanText = SpannableString(text)
        val underlineSpan = RelativeSizeSpan(1.4f)
        val linkSpan = PrivacyDialog.ColoredLinkSpan(hexColor, listener)
        spanText.setSpan(linkSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        if (underline) {
            spanText.setSpan(underlineSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.text = spanText
    }

    /**
     * The clicked view is unused; these handlers only forward to the constructor callbacks.
     */
    private fun onUserAgreementClick(view: View) {
        onUserAgreement()
    }

    private fun onPrivacyClick(view: View) {
        onPrivacyPolicy()
    }

    private fun onBackClick(view: View) {
        onBack()
    }

    /**
     * ACTION_SENDTO with a mailto URI targets mail apps; a missing handler is caught only if
     * onIntent throws it synchronously.
     */
    private val emailListener = OnClickListener { view ->
        val data = Uri.parse("mailto:support@mail.example")
        val intent = Intent(Intent.ACTION_SENDTO, data)
        try {
            onIntent(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and places no call; any
     * exception from onIntent is caught.
     */
    private val dialListener = OnClickListener {
        val uri: Uri? = Uri.parse("tel:5550100")
        val intent = Intent(Intent.ACTION_DIAL, uri)
        try {
            onIntent(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Resolves strings through the root view's context, so the current locale applies.
     */
    private fun getString(@StringRes id: Int): String {
        return binding.root.context.getString(id)
    }

    /**
     * Links two ranges with the same color but separate listeners; e.g. in "Read User Agreement
     * and Privacy Policy" the ranges are 5..19 and 24..38.
     */
    private fun setDualLinks(
        textView: TextView,
        text: String,
        firstStart: Int,
        firstEnd: Int,
        secondStart: Int,
        secondEnd: Int,
        linkColor: String,
        underline: Boolean,
        listener1: OnClickListener,
        listener2: OnClickListener,
    ) {
        val spanText = SpannableString(text)

        // 创建一个RelativeSizeSpan对象，将字号放大1.4倍
        val relativeSizeSpan = RelativeSizeSpan(1.4f)

        // 设置第一个链接部分
        spanText.setSpan(PrivacyDialog.ColoredLinkSpan(linkColor, listener1),
            firstStart, firstEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        if (underline) {
            spanText.setSpan(relativeSizeSpan, firstStart, firstEnd,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        // 设置第二个链接部分
        spanText.setSpan(PrivacyDialog.ColoredLinkSpan(linkColor, listener2),
            secondStart,
            secondEnd,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        if (underline) {
            spanText.setSpan(relativeSizeSpan, secondStart, secondEnd,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        textView.movementMethod = LinkMovementMethod.getInstance()

        textView.text = spanText
    }

}
