/*
 * Keeps a dynamic launcher shortcut for a discount in step with the user's VIP status and
 * eligibility. refreshVipState is the entry point: it either skips or launches a coroutine in the
 * activity's lifecycle scope. That coroutine checks the feature switch, the VIP flag and
 * eligibility, then calls either pushDiscountShortcut or removeDiscountShortcut. The singleton
 * fields checked, vip and inProgress are shared across calls and decide whether a new refresh runs
 * at all.
 */
package unnamed

import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import com.ralbenex.usercenter.R
import kotlinx.coroutines.launch

object DiscountShortcutHelper {
    const val shortcutId = "discount_shortcut_id"
    const val discountType = "discount"

    /**
     * Set only after a coroutine has finished its push or remove, so a run that is cancelled
     * part-way leaves it false and the next call retries.
     */
    private var checked = false
    private var vip = false
    /**
     * Set before launch and cleared in invokeOnCompletion, so it resets whether the job completes,
     * fails or is cancelled.
     */
    private var inProgress = false

    /**
     * 移除优惠券动态快捷方式
     *
     * @param context 用于操作快捷方式的上下文
     */
    fun removeDiscountShortcut(context: Context) {
        try {
            // 移除当前优惠券快捷方式
            ShortcutManagerCompat.removeDynamicShortcuts(context, listOf(shortcutId))
            Logger3.d2("DiscountStrategyHelper", "Discount shortcut removed successfully")
        } catch (e: Exception) {
            Logger3.e3("DiscountStrategyHelper", "Error removing discount shortcut: ${e.message}", e)
        }
    }

    /**
     * 添加优惠券动态快捷方式
     *
     * @param activity 用于操作快捷方式的上下文
     */
    private fun pushDiscountShortcut(activity: ComponentActivity) {
        try {
            // 通过路由获取分发页面
            val resultMap = Router.builder()
                .module("Main")
                .action("getShortcutDispatcherActivity")
                .build()
                .call()
                .map

            // A missing map, or a value that is not a Class, gives null here; the shortcut is
            // still built with that null class.
            val finalDispatcherClass = if (resultMap != null) {
                try {
                    resultMap["ROUTING_NULL_KEY"] as? Class<*>
                } catch (e: Exception) {
                    ErrorLogger.log(e)
                    null
                }
            } else {
                null
            }
            val shortcut = ShortcutInfoCompat.Builder(activity, shortcutId)
                .setShortLabel(activity.getString(R.string.discount_title))
                .setIcon(
                    IconCompat.createWithResource(activity, R.drawable.icon_discount_shortcut)
                )
                .setIntent(
                    Intent(
                        "ShortcutDispatcher",
                        "discount:shortcut".toUri(),
                        activity,
                        finalDispatcherClass
                    )
                )
                .build()

            // 添加动态快捷方式
            ShortcutManagerCompat.pushDynamicShortcut(activity, shortcut)
            Logger3.d2(
                "DiscountStrategyHelper",
                "Discount shortcut added successfully: ${shortcut.shortLabel}"
            )
        } catch (e: Exception) {
            Logger3.e3("DiscountStrategyHelper", "Error adding discount shortcut: ${e.message}", e)
        }
    }

    private suspend fun checkEligibility(activity:ComponentActivity):Boolean{
        return DiscountEligibilityChecker.isEligible(activity)
    }

    fun refreshVipState(activity: ComponentActivity){
        // A first call (checked false) always proceeds; later calls return early until the current
        // VIP status differs from the stored one.
        if (inProgress || (checked&&vip== VipManager.getInstance().isVip())){
            return
        }
        // Captured before launch so the coroutine and the next skip check use the same value.
        vip = VipManager.getInstance().isVip()
        inProgress = true
        activity.lifecycleScope.launch {
            // Any exception thrown inside this block becomes false, which leads to the shortcut
            // being removed.
            val shouldAddShortcut = runCatching {
                if (!EffectSettings.isYearSubscriptionOff50Switch){
                    return@runCatching false
                }
                if (vip){
                    return@runCatching false
                }
                // Reached only when the switch is on and the user is not VIP.
                checkEligibility(activity)
            }.onFailure { e ->
                Logger3.e2("DiscountStrategyHelper", "checkDiscountShortcut error: ${e.message}", e)
            }.getOrDefault(false)

            Logger3.d2("DiscountStrategyHelper","checkDiscountShortcut: shouldAddShortcut = $shouldAddShortcut, switch = ${EffectSettings.isYearSubscriptionOff50Switch}}")
            if (shouldAddShortcut){
                pushDiscountShortcut(activity)
            } else {
                removeDiscountShortcut(activity)
            }
            checked = true
        }.invokeOnCompletion { inProgress = false }
    }
}
