/*
 * Checks UnlockHelper's lock decisions for a user with no VIP. A true result from
 * checkUnlockByTypeNoActivity means the feature is locked. A VIP-only type stays locked after a
 * recorded use, and a type with free uses opens once for each remaining use and then locks.
 */
package com.ralbenex.commont.unlock

import com.ralbenex.telsatec.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import unnamed.VipManager

@RunWith(AppTestRunner::class)
class UnlockHelperTest {

    /** HD export (type 4) has no free uses: only VIP opens it. */
    private val hdExport = 4

    @Test
    fun vipOnlyFeatureStaysLockedForAUserWithNoPurchase() {
        assertFalse(VipManager.getInstance().isVip())
        assertFalse(UnlockHelper.getInstance().isVip2())

        // The type locks even before any use is recorded, and recordUnlock does not change that.
        assertTrue(UnlockHelper.checkUnlockByTypeNoActivity(hdExport, false))
        UnlockHelper.recordUnlock(hdExport)
        assertTrue(UnlockHelper.checkUnlockByTypeNoActivity(hdExport, false))
    }

    /** Object removal (type 16) opens for its free uses only; spent, it locks again. */
    @Test
    fun freeUsesRunOutAndTheFeatureLocks() {
        val objectRemoval = 16
        // The count is read first, so the loop spends exactly what is left. If the count is 3,
        // three unlocked checks and records leave 0, and the fourth check locks.
        val free = UnlockHelper.remainingFreeCount(objectRemoval)
        assertTrue(free > 0)
        repeat(free) {
            assertFalse(UnlockHelper.checkUnlockByTypeNoActivity(objectRemoval, false))
            UnlockHelper.recordUnlock(objectRemoval)
        }
        assertEquals(0, UnlockHelper.remainingFreeCount(objectRemoval))
        assertTrue(UnlockHelper.checkUnlockByTypeNoActivity(objectRemoval, false))
    }
}
