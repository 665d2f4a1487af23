/*
 * Drives a discount-purchase screen around one bound activity and one non-cancelable loading
 * dialog. attach shows the dialog and starts a timeout that finishes the activity unless a
 * successful fetchDiscountGoods has set hasResult first. fetchDiscountGoods runs the subclass
 * queryGoods and then either hides the dialog, or logs, toasts a timeout message and finishes the
 * activity. startPurchase passes a fast-click guard and precheck, shows the dialog, then runs
 * canPurchase and routes to the success handling (shortcut removal, tracking, toast, finish) or
 * the failure handling (tracking, toast). detach dismisses the dialog and drops the activity
 * reference.
 */
package unnamed

import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.lifecycle.lifecycleScope
import com.ralbenex.billingcommon.R
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.dialog.LoadDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BasePurchaseFlow {

    /**
     * Set by attach and cleared by detach; startPurchase returns at once while it is null.
     */
    var activity: ComponentActivity? = null

    /**
     * Built lazily by showLoadDialog and reused until detach nulls it, so a later attach builds a
     * dialog for the new activity.
     */
    private var loadDialog: LoadDialog? = null

    /**
     * Only a successful fetchDiscountGoods sets this, and nothing resets it; the timeout in attach
     * reads it to decide whether to close the screen.
     */
    private var hasResult = false

    /**
     * 定制化 Compose 内容
     */
    open val content: @Composable (() -> Unit)? = null

    @StringRes
    abstract fun titleRes(): Int

    @Stable
    abstract fun optionIds(): List<Int>

    abstract suspend fun queryGoods(activity: ComponentActivity): DiscountGoods?

    abstract fun restoreState(index: Int)

    /**
     * 执行真正的购买动作
     * @param activity 当前页面
     * @param goods 商品信息
     * @return true 表示支付流程已经完成；false 表示购买失败，将按失败处理
     */
    abstract suspend fun canPurchase(
        activity: ComponentActivity,
        goods: DiscountGoods
    ): Boolean

    /**
     * 执行购买前的校验，可由子类重写
     */
    open fun precheck(activity: ComponentActivity, goods: DiscountGoods): Boolean = true

    /**
     * 发起购买
     */
    fun startPurchase(goods: DiscountGoods) {
        // The local copy keeps the coroutine working on this activity even if detach clears the
        // field before it finishes.
        val activity = activity ?: return
        if (BaseActivity.isFastClick()) {
            return
        }
        if (!precheck(activity, goods)) {
            return
        }
        showLoadDialog()
        activity.lifecycleScope.launch {
            // runCatching turns a thrown exception into a failed Result, so exceptions and a false
            // return both reach the failure branch.
            val result = runCatching { canPurchase(activity, goods) }
            withContext(Dispatchers.Main) {
                if (result.getOrNull() == true) {
                    onPurchaseSuccess(goods)
                } else {
                    // 以调用前的日志配置输出，输出后若配置未被改动则恢复原值
                    val depth = LogUtils2.config().depth()
                    val offset = LogUtils2.config().offset()
                    if (LogUtils2.config().isEnabled()) {
                        val savedDepth: Int
                        val savedOffset: Int
                        synchronized(LogUtils2.config()) {
                            savedDepth = LogUtils2.config().depth()
                            savedOffset = LogUtils2.config().offset()
                        }
                        LogUtils2.config().setDepth(depth)
                        LogUtils2.config().setOffset(offset)
                        try {
                            LogUtils2.log("failed", result, result.exceptionOrNull())
                        } finally {
                            synchronized(LogUtils2.config()) {
                                if (LogUtils2.config().depth() == depth && LogUtils2.config().offset() == offset) {
                                    LogUtils2.config().setDepth(savedDepth)
                                    LogUtils2.config().setOffset(savedOffset)
                                }
                            }
                        }
                    }
                    // errorMessage always returns a String, so the fallback message in
                    // onPurchaseError is not used on this path.
                    onPurchaseError(goods, errorMessage(goods, result.exceptionOrNull()))
                }
            }
        }.invokeOnCompletion {
            // invokeOnCompletion runs whether the job completes, fails or is cancelled with the
            // lifecycle, so the dialog is hidden in each case.
            hideLoadDialog()
        }
    }

    open suspend fun fetchDiscountGoods(): DiscountGoods? {
        val result = runCatching {
            // runCatching is inline, so this return leaves fetchDiscountGoods itself with null,
            // skipping both the success and the failure handling.
            val activity = activity ?: return null
            queryGoods(activity)
        }

        if (result.isSuccess) {
            // Writing hasResult on Main keeps it on the same thread as the timeout coroutine that
            // reads it.
            withContext(Dispatchers.Main) {
                hasResult = true
                hideLoadDialog()
            }
        }
        val error = result.exceptionOrNull()
        if (error != null) {
            // 以调用前的日志配置输出，输出后若配置未被改动则恢复原值
            val depth = LogUtils2.config().depth()
            val offset = LogUtils2.config().offset()
            if (LogUtils2.config().isEnabled()) {
                val savedDepth: Int
                val savedOffset: Int
                synchronized(LogUtils2.config()) {
                    savedDepth = LogUtils2.config().depth()
                    savedOffset = LogUtils2.config().offset()
                }
                LogUtils2.config().setDepth(depth)
                LogUtils2.config().setOffset(offset)
                try {
                    LogUtils2.log("Failed to obtain discount goods", error)
                } finally {
                    synchronized(LogUtils2.config()) {
                        if (LogUtils2.config().depth() == depth && LogUtils2.config().offset() == offset) {
                            LogUtils2.config().setDepth(savedDepth)
                            LogUtils2.config().setOffset(savedOffset)
                        }
                    }
                }
            }
            withContext(Dispatchers.Main) {
                ToastUtils.show(com.ralbenex.usercenter.R.string.time_out, Toast.LENGTH_SHORT)
                activity?.finish()
            }
        }
        // Null when the query failed or returned no goods.
        return result.getOrNull()
    }

    open fun errorMessage(
        goods: DiscountGoods,
        error: Throwable?
    ): String = StringResolver2.getString(R.string.label_purchase_pay_fail)

    /**
     * A null message falls back to the generic subscription-error string.
     */
    private fun onPurchaseError(goods: DiscountGoods, message: String? = null) {
        InAppPurchaseTracker.reportFailure(goods.id)
        LogUtils2.log("xyz", "onPurchaseError")
        if (message != null) {
            ToastUtils.show(message)
        } else {
            ToastUtils.show(R.string.label_purchase_sub_err)
        }
    }

    /**
     * After detach the activity is null, so shortcut removal and finish are skipped while tracking
     * and the toast still happen.
     */
    private fun onPurchaseSuccess(goods: DiscountGoods) {
        activity?.let {
            DiscountShortcutHelper.removeDiscountShortcut(it)
        }
        InAppPurchaseTracker.reportSuccess(goods.id)
        ToastUtils.show(R.string.label_purchase_sub_success)
        activity?.finish()
    }

    open fun showLoadDialog() {
        // The run block creates the dialog only when none exists yet, and only if an activity is
        // bound.
        loadDialog?.show() ?: run {
            val activity  = activity ?: return
            loadDialog = LoadDialog(activity)
                .apply {
                    setCancelable(false)
                    show()
                }
        }
    }

    open fun hideLoadDialog() {
        loadDialog?.dismiss()
    }

    /**
     * 绑定 Activity，显示加载框并启动超时检测
     */
    open fun attach(activity: ComponentActivity) {
        this.activity = activity
        showLoadDialog()
        // The timeout runs in the activity's lifecycleScope, so it is cancelled if the activity is
        // destroyed before the delay ends.
        activity.lifecycleScope.launch {
            // 60000 ms with the long-timeout feature on, otherwise 6000 ms.
            if (AppFeatures.useLongTimeout()){
                delay(60000)
            }else delay(6000)
            if (!hasResult) {
                hideLoadDialog()
                ToastUtils.show(com.ralbenex.usercenter.R.string.time_out, Toast.LENGTH_SHORT)
                activity.finish()
            }
        }
    }

    /**
     * 关闭加载框并解除 Activity 引用
     */
    open fun detach(activity: ComponentActivity) {
        // The parameter is not used; whatever activity is bound is cleared.
        loadDialog?.dismiss()
        loadDialog = null
        this.activity = null
    }
}
