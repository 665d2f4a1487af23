/*
 * The toolbar back button pops the page, and the route's phone number pre-fills the account field.
 * The confirm button checks the trimmed text before navigating.
 */
package unnamed

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import com.ralbenex.account.virtualfragment.ForgetPasswordRoute
import com.ralbenex.account.virtualfragment.ForgetPhoneRoute
import com.ralbenex.usercenter.R
import com.ralbenex.usercenter.databinding.ForgetPsdLayoutBinding

/**
 * Forgot password, first step: the account (phone or e-mail, filled in from the login page) is
 * checked and handed to ForgetPhoneFragment, which sends the code and sets the new password.
 */
class ForgetPasswordFragment : DataBinderFragment<ForgetPsdLayoutBinding, ForgetPasswordRoute>(), View.OnClickListener {

    override fun getLayoutRes() = R.layout.forget_psd_layout

    override fun onBindingCreated(binding: ForgetPsdLayoutBinding) {
        super.onBindingCreated(binding)
        binding.toolbar.root.setBackgroundColor(Color.WHITE)
        binding.toolbar.backButton.setOnClickListener { pop() }
        binding.tvConfirm.setOnClickListener(this)
    }

    override fun bindContent(binding: ForgetPsdLayoutBinding, route: ForgetPasswordRoute) {
        val account = route.phoneNumber
        // A null or empty number leaves whatever the field already holds.
        if (!account.isNullOrEmpty()) {
            binding.etName.setText(account)
        }
    }

    override fun onClick(view: View) {
        // A click after the binding is gone is ignored.
        val binding = binding ?: return
        if (view.id != R.id.tv_confirm) return
        val account = binding.etName.text.toString().trim()
        // The empty check comes first, so only spaces show the empty-name toast rather than the
        // format error.
        when {
            TextUtils.isEmpty(account) -> showToast(R.string.mine_name_null)
            !PhoneEmailValidator.isValid(account) -> showToast(R.string.mine_name_error)
            else -> navigateTo(ForgetPhoneRoute(account))
        }
    }
}
