/*
 * Decides whether an export that removes the watermark must be gated behind an unlock, and applies
 * the unlock's effects once the export goes through. isActive gates only when removal is
 * requested, the policy is locked, no free use remains in mode 2, and neither unlockSuccess nor
 * consumed is set. canProceed runs the suspending unlock check and caches success. emit may mark a
 * one-term purchase for restore, and flush either spends the removal by setting consumed or
 * restores that pending purchase, then calls unlockAction unless already consumed. saveState and
 * restoreState carry unlockSuccess and consumed, but not restorePending.
 */
package unnamed

import android.os.Bundle
import androidx.compose.runtime.mutableIntStateOf
import com.ralbenex.commont.unlock.UnlockHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WatermarkExportUnlockStrategy(
    private val source: ParameterProvider,
    private val unlockAction: suspend (WatermarkExportUnlockStrategy, ContentScope) -> Unit
) : Session2 {

    private var unlockSuccess = false
    private var consumed = false
    /**
     * Set by emit for a purchased one-term policy, and cleared by flush after restoring or by emit
     * once consumed.
     */
    private var restorePending = false

    private val purchase = UnlockConfig.instance.getSettings().createAccessPolicy()
    /**
     * Compose state, so the CountBadge reading intValue through a property reference observes
     * changes made by init and canProceed.
     */
    private val freeTimes = mutableIntStateOf(purchase.remainingFreeTimes())

    init {
        // Runs only when no free uses remain, the user is not VIP, and the policy is unlocked; in
        // mode 2 it then grants one free use.
        if (freeTimes.intValue <= 0 && !VipManager.getInstance().isVip() && !purchase.isLocked()) {
            val offset = AppLog.settings().offset()
            val depth = AppLog.settings().depth()
            if (AppLog.settings().isEnabled()) {
                // Log with the captured offset and depth, then put back the previous ones unless changed meanwhile.
                val previousOffset: Int
                val previousDepth: Int
                synchronized(AppLog.settings()) {
                    previousOffset = AppLog.settings().offset()
                    previousDepth = AppLog.settings().depth()
                }
                AppLog.settings().setOffset(offset)
                AppLog.settings().setDepth(depth)
                try {
                    AppLog.info(purchase.isPurchased(), UnlockHelper.getInstance().reporter.countOf(19))
                } finally {
                    synchronized(AppLog.settings()) {
                        if (AppLog.settings().offset() == offset && AppLog.settings().depth() == depth) {
                            AppLog.settings().setOffset(previousOffset)
                            AppLog.settings().setDepth(previousDepth)
                        }
                    }
                }
            }
            if (UnlockConfig.instance.getMode() == 2) {
                freeTimes.intValue = 1
            }
        }
        AppLog.info("WatermarkExportUnlockStrategy init", freeTimes.intValue, unlockSuccess, consumed)
    }

    /**
     * Created on first read of strategy, after init has already adjusted freeTimes.
     */
    private val unlockStrategy by lazy { createUnlockStrategy(this) }

    val strategy: ComposableContent?
        get() = unlockStrategy

    override fun isActive(): Boolean {
        if (!source.parameter().removeWatermark) {
            return false
        }
        val isLock = purchase.isLocked()
        AppLog.debug("WatermarkExportUnlockStrategy isLock strategy", isLock)
        if (!isLock) {
            return false
        }

        // In mode 2, a freeTimes of 1 returns false here, so a locked export goes ahead ungated
        // while a free use remains.
        if (UnlockConfig.instance.getMode() == 2) {
            if (freeTimes.intValue > 0) {
                AppLog.debug(
                    "WatermarkExportUnlockStrategy isLock freeTimesState",
                    freeTimes.intValue
                )
                return false
            }
        }

        if (unlockSuccess || consumed) {
            AppLog.debug("WatermarkExportUnlockStrategy isLock", unlockSuccess, consumed)
            return false
        }
        return true
    }

    override suspend fun emit(
        value: Any,
        scope: ContentScope
    ) {
        // Once consumed, no report is made and any pending restore is dropped.
        if (consumed) {
            restorePending = false
            return
        }
        if (scope.removeWatermark) {
            return
        }
        if (purchase.type == 0) {
            return
        }

        // Reached only when this scope does not request removal and the policy type is non-zero.
        UnlockHelper.getInstance().reporter.report(19)
        if (purchase.isOneTerm()) {
            restorePending = purchase.isPurchased()
        }
    }

    override suspend fun canProceed(): Boolean {
        if (unlockSuccess) return true

        // A false result from checkUnlockSuspend counts as unlocked, and success is cached so
        // later calls return true without checking again. A non-VIP success increments freeTimes,
        // for example from 0 to 1.
        unlockSuccess = !UnlockHelper.checkUnlockSuspend(
            19, null
        )
        if (unlockSuccess) {
            if (VipManager.getInstance().isVip().not()) {
                freeTimes.intValue++
            }
        }
        return unlockSuccess
    }

    fun restoreState(bundle: Bundle) {
        unlockSuccess = bundle.getBoolean(UNLOCK_SUCCESS_KEY)
        consumed = bundle.getBoolean(CONSUMED_KEY)
    }

    fun saveState(bundle: Bundle) {
        bundle.putBoolean(UNLOCK_SUCCESS_KEY, unlockSuccess)
        bundle.putBoolean(CONSUMED_KEY, consumed)
    }

    /**
     * Lets a caller such as unlockAction mark the strategy unlocked directly, which makes isActive
     * return false.
     */
    fun setUnlockSuccess(value: Boolean) {
        unlockSuccess = value
    }

    override suspend fun flush(value: Any, scope: ContentScope) {
        AppLog.debug(
            "WatermarkExportUnlockStrategy applyUnlockFunction",
            unlockSuccess,
            consumed,
            scope
        )
        if (consumed) return

        // Records the removal and a one-term unit, refreshes on the IO dispatcher, then sets
        // consumed so later flush and emit calls return early and isActive reports false.
        if (scope.removeWatermark) {
            AppLog.debug("WatermarkExportUnlockStrategy applyUnlockFunction removeWatermark")
            purchase.removeWatermark()
            UnlockHelper.getInstance().addOneTerm(11)
            UnlockHelper.recordUnlock(19)
            AppLog.debug("WatermarkExportUnlockStrategy applyUnlockFunction save", purchase.isPurchased())
            withContext(Dispatchers.IO) { UnlockHelper.refresh() }
            consumed = true
        } else if (purchase.type != 0 &&
            purchase.isOneTerm() &&
            restorePending &&
            !purchase.isPurchased()
        ) {
            // Restores a one-term purchase flagged by emit that is no longer purchased; clearing
            // restorePending keeps this from running twice.
            AppLog.debug("WatermarkExportUnlockStrategy applyUnlockFunction restoreOneTermPurchase")
            purchase.restoreOneTerm()
            restorePending = false
        }
        unlockAction(this, scope)
    }

    companion object {
        const val UNLOCK_SUCCESS_KEY = "isUnlockSuccess"
        const val CONSUMED_KEY = "isConsumed"

        private fun createUnlockStrategy(
            strategy: WatermarkExportUnlockStrategy
        ): ComposableContent? {
            // No content when purchase.type is 0; VIP users get DefaultOptionValue, and others get
            // a CountBadge that reads freeTimes live.
            if (strategy.purchase.type == 0) return null
            if (VipManager.getInstance().isVip()) {
                return DefaultOptionValue()
            }
            return CountBadge(strategy.freeTimes::intValue)
        }
    }
}
