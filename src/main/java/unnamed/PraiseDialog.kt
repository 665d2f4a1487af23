/*
 * Shows a rating prompt only when reviews are enabled and the review config says to show one. It
 * wires the dialog's three buttons: two cancel the dialog, and one opens the store comment page
 * before dismissing it.
 */
package unnamed

import android.content.Context
import android.view.View

import com.ralbenex.commont.R
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.databinding.DialogPraiseBinding

class PraiseDialog(context: Context) : BindingDialog<DialogPraiseBinding>(context) {
    
    companion object {
        /**
         * 显示好评弹窗（如果需要的话）
         * @param context 上下文
         * @param onDismiss 弹窗关闭回调
         * @return true 表示会显示弹窗，false 表示不需要显示
         */
        fun showIfNeeded(context: Context, onDismiss: () -> Unit): Boolean {

            // onDismiss runs on every path. It runs at once when nothing is shown; otherwise it
            // comes from the dismiss listener, which Android also calls after cancel.
            if(!AppConfig.isReviewEnabled()) {
                onDismiss()
                return false
            }

            // 先判断是否需要显示好评弹窗
            if (!ReviewConfigApi.Companion.shouldShowReview(context)) {
                Logger3.e("ReviewDialog", "不需要显示好评弹窗")
                onDismiss()
                return false
            }

            // 标记已显示
            ReviewConfigApi.Companion.markPraised()


            // 显示弹窗
            val dialog = PraiseDialog(context)
            // markPraised has already run by this point, whether or not the user goes on to rate.
            dialog.setOnDismissListener { onDismiss() }
            dialog.show()
            return true
        }


    }

    private fun onCancelClick(dialog: PraiseDialog,view:View) {
        dialog.cancel()
    }

    /**
     * Uses dismiss rather than cancel, so no cancel listener fires on this path, but onDismiss
     * still runs.
     */
    private fun onRateClick(dialog: PraiseDialog,view:View) {
        // 跳转到应用商店好评
        MarketHelper.openCommentPage(dialog.context)
        dialog.dismiss()
    }

    private fun onLaterClick(dialog: PraiseDialog,view:View) {
        dialog.cancel()
    }


    override fun getLayoutId(): Int {
        return R.layout.dialog_praise
    }

    /**
     * The close image and the refuse button behave the same: both cancel the dialog.
     */
    override fun setupViews() {

        BaseActivity.setClickListener(binding.imageView7) { onCancelClick(this@PraiseDialog,it) }

        BaseActivity.setClickListener(binding.verify) { onRateClick(this@PraiseDialog,it) }

        BaseActivity.setClickListener(binding.refuse) { onLaterClick(this@PraiseDialog,it) }
    }
}
