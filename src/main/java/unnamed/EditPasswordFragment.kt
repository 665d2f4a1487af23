/*
 * Runs the change-password screen: onBindingCreated sets up the toolbar, a progress HUD and the
 * confirm button, and a click then starts the flow. onClick checks the old, new and confirm inputs
 * in that order and stops with a toast at the first empty field or on a mismatch.
 * submitPasswordChange encodes both passwords, calls the repository inside a coroutine, shows any
 * returned message, and finishes with RESULT_OK on success. The HUD is shown before the launch and
 * dismissed at the end of the coroutine.
 */
package unnamed

import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import com.ralbenex.account.base.BaseToolBarFragment
import com.ralbenex.account.virtualfragment.EditPasswordRoute
import com.ralbenex.usercenter.R
import com.ralbenex.usercenter.databinding.EditPsdLayoutBinding
import com.kaopiz.kprogresshud.KProgressHUD
import kotlinx.coroutines.launch

class EditPasswordFragment : BaseToolBarFragment<EditPsdLayoutBinding, EditPasswordRoute>(),
    View.OnClickListener {

    /**
     * Created only when the fragment has an activity, so if it stays null the show and dismiss
     * calls are skipped.
     */
    private var progressDialog: KProgressHUD? = null

    override fun getLayoutRes() = R.layout.edit_psd_layout

    override fun onBindingCreated(binding: EditPsdLayoutBinding) {
        super.onBindingCreated(binding)
        bindToolbar(binding.toolbar)
        setupViews(binding)
    }

    private fun setupViews(binding: EditPsdLayoutBinding) {
        binding.toolbar.rootLayout.setBackgroundColor(Color.WHITE)
        activity?.let {
            progressDialog = KProgressHUD.create(it)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.2f)
        }
        binding.confirmButton.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // If the view binding is already gone, the click does nothing.
        val binding = binding ?: return
        val oldPsd = binding.oldPsdInput.text.toString().trim()
        if (TextUtils.isEmpty(oldPsd)) {
            showToast(getString2(R.string.mine_input_old))
            return
        }
        val newPsd = binding.newPsdInput.text.toString().trim()
        if (TextUtils.isEmpty(newPsd)) {
            showToast(getString2(R.string.mine_input_new))
            return
        }
        val confirmPsd = binding.confirmPsdInput.text.toString().trim()
        if (TextUtils.isEmpty(confirmPsd)) {
            showToast(getString2(R.string.mine_confirm_new_psd))
            return
        }
        // Both values are compared after trimming, so "abc " and "abc" count as the same password.
        if (newPsd != confirmPsd) {
            showToast(getString2(R.string.mine_psd_not_same))
            return
        }
        submitPasswordChange(oldPsd, newPsd)
    }

    private fun submitPasswordChange(oldPassword: String, newPassword: String) {
        // Without a scope nothing is sent and the HUD is never shown.
        val scope = scope ?: return
        progressDialog?.show()
        scope.launch {
            val result = LoginRepository.modifyUserInfo(
                StringHelper.encode(oldPassword),
                StringHelper.encode(newPassword)
            )
            val error = result.message
            // A non-blank message is shown whatever the result type, so a success can also show a
            // toast.
            if (!error.isNullOrBlank()) {
                showToast(error)
            }
            if (result is ApiResult.Success) {
                finishWithCode(Activity.RESULT_OK)
            }
            // Dismissed after the result is handled, so the HUD closes on both success and
            // failure.
            progressDialog?.dismiss()
        }
    }

    override fun bindContent(binding: EditPsdLayoutBinding, route: EditPasswordRoute) {
        // Nothing to bind from the route.
    }
}
