/*
 * Binds the login screen views held in the given binding. Binding happens in init: it sets the
 * title, the click listeners and a coloured tappable agreement link. The login button is gated on
 * the agreement checkbox. While the box is unchecked, a tap opens at most one agreement dialog.
 * Agreeing in it ticks the box and calls onAgreed. When the box is already ticked, the tap calls
 * onAgreed directly.
 */
package unnamed

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.compose.runtime.internal.StabilityInferred
import com.ralbenex.account.fragment.UserAgreementDialog
import com.ralbenex.codeutils.CodeUtils
import com.ralbenex.commont.dialog.DialogBuildFactory
import com.ralbenex.usercenter.R
import com.ralbenex.usercenter.databinding.LoginXiaomiBinding
import java.util.Objects

@StabilityInferred(parameters = 0)
class LoginAgreementBinder(
    private val binding: LoginXiaomiBinding,
    private val dialogFactory: () -> DialogBuildFactory,
    private val onAgreed: () -> Unit,//同意
    private val onPolicyClick: () -> Unit,
    private val onLinkClick: () -> Unit = {},//用户协议
    private val onLoginClick: () -> Unit
) {
    // Non-null while an agreement dialog exists. A later login tap sees it and opens no second
    // dialog, until dismiss or accept clears it.
    private var agreementDialog: UserAgreementDialog? = null
    // Built once, on first use, which happens during init when bind reads it.
    private val agreementText by lazy {
        buildAgreementText()
    }

    init {
        bind(binding)
    }

    @SuppressLint("SetTextI18n")
    private fun bind(binding: LoginXiaomiBinding) {
        binding.tvXmLogin.text = getString(R.string.mine_xm) + getString(R.string.mine_login)
        binding.btnXmLogin.setOnClickListener {
            onLoginButtonClicked(binding, it)
        }
        binding.otherLoginWay.setOnClickListener { onPolicyClicked(it) }
        // The link span runs from the first occurrence of the agreement name to the end of the
        // text. If the name is missing, indexOf gives -1 and setSpan throws
        // IndexOutOfBoundsException. enlarge is false, so the text keeps its size.
        binding.tvUserAgreement.setClickableSpan(
            agreementText,
            agreementText.indexOf(CodeUtils.getAgreementName()),
            agreementText.count(),
            "#ff0097a7",
            false
        ) { onLinkClicked(it) }

        binding.ivBack.setOnClickListener { onLoginClicked(it) }
    }

    private fun onLoginClicked(v: View) {
        onLoginClick()
    }

    private fun onLinkClicked(v: View) {
        onLinkClick()
    }

    @StabilityInferred(parameters = 0)
    class ClickableLinkSpan(colorString: String, private val listener: View.OnClickListener) :
        ClickableSpan(),
        View.OnClickListener {
        /**
         * Parsed once per span. Color.parseColor reads #ff0097a7 as ARGB with full alpha and
         * throws IllegalArgumentException for strings it cannot parse.
         */
        private val color: Int = Color.parseColor(colorString)
        /**
         * Replaces ClickableSpan's default link colour and removes its underline.
         */
        override fun updateDrawState(paint: TextPaint) {
            paint.color = color
            paint.isUnderlineText = false
        }

        override fun onClick(v: View) {
            listener.onClick(v)
        }
    }

    private fun onPolicyClicked(v: View) {
        onPolicyClick()
    }

    private fun dismissDialog() {
        agreementDialog = null
    }

    // Acts only while the box is unchecked, so a repeated agree callback does not call onAgreed
    // twice.
    private fun acceptAgreement() {
        //记录下已阅读
        if (!binding.cbUserAgreement.isChecked) {
            binding.cbUserAgreement.isChecked = true
            agreementDialog = null
            onAgreed()
        }
    }

    // The checkbox is read through the field and the dialog context through the parameter. bind
    // passes the field, so both refer to the same views.
    private fun onLoginButtonClicked(binding: LoginXiaomiBinding, v: View) {
        if (!this.binding.cbUserAgreement.isChecked) {
            // When a dialog already exists, the tap does nothing.
            if (agreementDialog == null) {
                agreementDialog = UserAgreementDialog(Objects.requireNonNull(binding.root.context))
                    .setOnAgree {
                        acceptAgreement()
                    }
                    .onDismiss {
                        dismissDialog()
                    }
                    .showIfNotShowing()
            }
        } else {
            onAgreed()
        }
    }

    private fun getString(@StringRes id: Int): String {
        return binding.root.context.getString(id)
    }

    fun TextView.setClickableSpan(
        text: String,
        start: Int,
        end: Int,
        colorString: String,
        enlarge: Boolean,
        onClickListener: View.OnClickListener
    ) {
        val spannableString = SpannableString(text)
        val relativeSize = RelativeSizeSpan(1.4f)
        spannableString.setSpan(
            ClickableLinkSpan(colorString, onClickListener),
            start,
            end,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // The size span is always created but only attached when enlarge is true.
        if (enlarge) spannableString.setSpan(
            relativeSize, start, end,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // LinkMovementMethod is needed for taps to reach the ClickableSpan. Without it the link
        // text is not clickable.
        movementMethod = LinkMovementMethod.getInstance()
        this.text = spannableString
    }

    companion object {
        private fun buildAgreementText(): String {
            return StringResolver2.getString(
                R.string.login_agreement,
                CodeUtils.getAgreementName()
            )
        }
    }
}
