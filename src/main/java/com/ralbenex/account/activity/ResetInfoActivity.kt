/*
 * Lets the user edit the nickname: the field is prefilled from AccountCache, and a click on
 * textView checks the trimmed text. A valid name is sent through LoginRepository in lifecycleScope
 * while a progress HUD shows, and success returns RESULT_OK and finishes. Callers launch it
 * through registerResetResult, which takes Unit and delivers a Boolean.
 */
package com.ralbenex.account.activity

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.lifecycleScope

import com.ralbenex.account.base.BaseToolBarActivity
import com.ralbenex.usercenter.R
import com.ralbenex.usercenter.databinding.ResetInfoLayoutBinding
import com.kaopiz.kprogresshud.KProgressHUD

import kotlinx.coroutines.launch

import unnamed.AccountCache
import unnamed.LoginRepository
import unnamed.ApiResult

@Deprecated("修改用户名称已经被禁用了，这里面的代码也没有经过测试，可能会有问题")
class ResetInfoActivity : BaseToolBarActivity<ResetInfoLayoutBinding>(), View.OnClickListener {
    /**
     * Created in initViews and null before it runs, which is why it is used through ?. calls.
     */
    private var progressHud: KProgressHUD? = null

    companion object {

        @Deprecated("修改用户名称已经被禁用了，这里面的代码也没有经过测试，可能会有问题")
        fun registerResetResult(
            activity: ComponentActivity,
            callback: ActivityResultCallback<Boolean>,
        ): ActivityResultLauncher<Unit> {
            return activity.registerForActivityResult(ResetInfoContract(), callback)
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.reset_info_layout
    }

    private fun initViews() {
        getBinding().toolbar.rootLayout.setBackgroundColor(Color.WHITE)
        progressHud =
            KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(true).setAnimationSpeed(1).setDimAmount(0.2f)
        // A null nickname leaves the field empty, because TextView treats null text as empty.
        val name: String? = AccountCache.getNickName()
        getBinding().editText.setText(name)
        getBinding().textView.setOnClickListener(this)
    }

    private fun submitNickname(nickname: String) {
        progressHud?.show()
        lifecycleScope.launch {
            val result = LoginRepository.changeUserName(nickname)
            // Any non-blank message is toasted, on success and on failure alike.
            val error = result.message
            if (!error.isNullOrBlank()) {
                showToast(error)
            }
            // Only success sets RESULT_OK and finishes, and the HUD is dismissed on both paths.
            if (result is ApiResult.Success<Unit>) {
                setResult(Activity.RESULT_OK)
                finish()
            }
            progressHud?.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding1 = getBinding()
        bindToolbar(binding1.toolbar)
        // initViews runs after the toolbar is bound and then styles toolbar.rootLayout.
        initViews()
    }

    override fun onClick(v: View) {
        // The text is trimmed, so whitespace-only input counts as empty and shows the
        // mine_input_nickname_null message without any request.
        val nickname: String = getBinding().editText.getText().toString().trim()
        if (TextUtils.isEmpty(nickname)) {
            val content = resources.getString(R.string.mine_input_nickname_null)
            showToast(content)
            return
        }
        submitNickname(nickname)

    }
}
