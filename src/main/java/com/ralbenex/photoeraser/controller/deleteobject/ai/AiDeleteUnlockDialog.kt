/*
 * Shows a Compose dialog for getting AI-delete uses and reports an Int result before dismissing.
 * The first callback handles option taps: a negative code passes straight through, a found
 * commodity is purchased and reports its `times`, and an unknown commodity reports -1. The second
 * callback shows loading, waits two seconds, then awaits the unlock dialog and reports 0 when that
 * succeeds. A failed purchase or unlock leaves the dialog open with no result set. `UnlockTag`
 * lists the two negative codes.
 */
package com.ralbenex.photoeraser.controller.deleteobject.ai

import androidx.annotation.IntDef
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.commont.unlock.dialog.ComposeResultDialog
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.AiDeletePrice
import unnamed.AiDeleteUnlock
import unnamed.CommodityRepository
import unnamed.VipManager

class AiDeleteUnlockDialog(val activity: BaseActivity<*>) :
    ComposeResultDialog<Int, CommodityRepository>(activity) {


    /**
     * 构造Dialog方法，子类需要实现一个compose实现字典内容。
     *
     * @param viewModel 提供的viewModel
     */
    @Composable
    override fun Content(viewModel: CommodityRepository) {
        // The scope is tied to this composition, so the purchase and unlock coroutines are
        // cancelled if `Content` leaves composition.
        val coroutineScope = rememberCoroutineScope()
        val vipManager = VipManager.getInstance()
        AiDeleteUnlock(Modifier, viewModel, vipManager.isVip(), { it: Int ->
            if (BaseActivity.isFastClick()) {
                return@AiDeleteUnlock
            }
            // A negative code such as -2 (CANCELED) is returned unchanged.
            if (it < 0) {
                setResult(it)
                dismiss()
                return@AiDeleteUnlock
            }

            val commodity: AiDeletePrice? = viewModel.getCommodity(it)
            if (commodity != null) {
                coroutineScope.launch {
                    activity.showLoading()
                    val ok = viewModel.purchase(commodity)
                    activity.hideLoading()
                    // A failed purchase leaves the dialog open; success reports the commodity's
                    // times.
                    if (ok) {
                        setResult(commodity.times)
                        dismiss()
                    }
                }
            } else {
                // -1 is the same value as `UnlockTag.NONE`.
                setResult(-1)
                dismiss()
            }
        }) {
            if (BaseActivity.isFastClick()) {
                return@AiDeleteUnlock
            }
            coroutineScope.launch {
                activity.showLoading()
                // The loading indicator stays visible through this fixed two-second pause before
                // the unlock dialog is requested.
                delay(2_000)
                val ok = UnlockHelper.getInstance().awaitUnlockDialog(activity)

                activity.hideLoading()
                if (ok) {
                    setResult(0)
                    dismiss()
                }
            }

        }
    }


    /**
     * Checked only by lint on annotated Ints. With SOURCE retention the annotation is not present
     * at runtime.
     */
    @IntDef(-1, -2)
    @Retention(AnnotationRetention.SOURCE)
    annotation class UnlockTag {
        companion object {
            const val NONE = -1
            const val CANCELED = -2
        }
    }
}
