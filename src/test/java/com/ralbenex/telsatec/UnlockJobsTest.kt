package com.ralbenex.telsatec

import android.Manifest
import android.view.MotionEvent
import android.view.View
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.commont.unlock.dialog.UnlockDiscountDialog
import com.ralbenex.newphotofix.FixPage
import com.ralbenex.newphotofix.ImageFixActivity
import com.ralbenex.newphotofix.controller.liquify.LiquifyController
import com.ralbenex.newphotofix.ui.PhotoFixView
import com.ralbenex.telsatec.AppStart.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

/** Unlocking a paid tool (job 24) from the started app, as its user reaches the gate. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [TestPicture.ShadowOsDup::class])
class UnlockJobsTest {

    @get:Rule
    val server = StandInServer()

    @After
    fun framesRunAgain() = ShadowChoreographer.setPaused(false)

    @Test
    fun liquifysFreezeAsksForAnUnlockAndARefusedShareKeepsItLocked() {
        // The photo fix page runs endless animations: frames only as the test's clock moves.
        ShadowChoreographer.setPaused(true)
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val home = AppStart.toMainScreen()
        val stored = AppStart.putPicture("fix.png", 320, 240)
        // Photo fix from the home, on a picture the system picker answers with; its liquify tool (fifth of the tool row).
        home.findViewById<View>(R.id.iv_function_photo_fix).performClick()
        idle()
        val page = Robolectric.buildActivity(ImageFixActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        idle()
        AppStart.answerSystemPicker(page, stored)
        val fragment = page.fragment!!
        assertTrue(AppStart.settleUntil { runCatching { fragment.captureCanvasBitmap().width == 320 }.getOrDefault(false) })
        FixPage.tapListed(page, page.getString(com.ralbenex.newphotofix.R.string.imagefix_main_liquify), 4)
        val canvas = AppStart.views(page.window.decorView).filterIsInstance<PhotoFixView>().first()
        val tool = canvas.currentController as LiquifyController
        // Its freeze brush (a member's mode, sixth of the tool's modes) across the picture.
        FixPage.tapListed(page, page.getString(com.ralbenex.commont.R.string.label_freeze), 5)
        val shown = tool.getImageFixContent().getMappedRect()
        val start = android.os.SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float, step: Long) = canvas.dispatchTouchEvent(
            MotionEvent.obtain(start, start + step * 16, action, shown.left + x * shown.width(), shown.centerY(), 0))
        touch(MotionEvent.ACTION_DOWN, 0.2f, 0)
        for (i in 1..12) touch(MotionEvent.ACTION_MOVE, 0.2f + i * 0.05f, i.toLong())
        touch(MotionEvent.ACTION_UP, 0.8f, 13)
        idle()
        assertTrue(tool.requireLiquifyTool().hasMaskOps())
        // Its submit: unpaid, liquify is locked, and the unlock offers come up (share for a use, or buy).
        val unlock = UnlockHelper.getInstance()
        assertTrue(unlock.isTypeLocked(9))
        tool.tryUnlock()
        assertTrue(AppStart.settleUntil { ShadowDialog.getLatestDialog() is UnlockDiscountDialog })
        val offers = ShadowDialog.getLatestDialog() as UnlockDiscountDialog
        val share = offers.binding.unlockButton
        assertTrue(share.isShown && share.isEnabled)
        // Share: the share SDK (its stand-in) refuses, so no use is granted; liquify stays locked and unapplied.
        idle()
        share.performClick()
        AppStart.settle()
        assertFalse(offers.isShowing)
        assertEquals(0, unlock.unlockData.getShareUnlockTimes(9))
        assertTrue(unlock.isTypeLocked(9))
        assertTrue(tool.requireLiquifyTool().isUndoAvailable())
    }
}
