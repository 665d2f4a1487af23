/*
 * Checks WatermarkExportUnlockStrategy against the shared unlock policy for a user who is neither
 * VIP nor a buyer. An export that removes the watermark stays inactive while free uses remain and
 * becomes active once they are spent.
 */
package unnamed

import com.ralbenex.telsatec.AppTestRunner
import com.ralbenex.commont.unlock.UnlockHelper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class WatermarkExportUnlockStrategyTest {

    /**
     * The strategy reads its ContentScope from the first lambda. The second lambda is left empty.
     */
    private fun export(removeWatermark: Boolean) =
        WatermarkExportUnlockStrategy({ ContentScope(removeWatermark = removeWatermark) }) { _, _ -> }

    /** Removing the watermark is free for the day's free uses; spent, the export asks to unlock. */
    @Test
    fun watermarkRemovalLocksOnceTheFreeUsesAreSpent() {
        val policy = UnlockConfig.instance.getSettings().createAccessPolicy()
        assertFalse(VipManager.getInstance().isVip())
        assertFalse(policy.isPurchased())

        val free = policy.remainingFreeTimes()
        assertTrue(free > 0)
        // Each pass spends one free use through UnlockHelper.recordUnlock, so after the last pass
        // the policy must report itself locked.
        repeat(free) {
            assertFalse(export(removeWatermark = true).isActive())
            UnlockHelper.recordUnlock(19)
        }
        assertTrue(policy.isLocked())
        assertTrue(export(removeWatermark = true).isActive())
        // Keeping the watermark never asks.
        assertFalse(export(removeWatermark = false).isActive())
    }
}
