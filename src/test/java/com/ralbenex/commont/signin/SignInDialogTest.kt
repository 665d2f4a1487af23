/*
 * Opens the sign-in dialog with only three days checked in and checks that the claim button is not
 * selected. A tap on it shows the tip toast and leaves the dialog open.
 */
package com.ralbenex.commont.signin

import com.ralbenex.telsatec.AppTestRunner
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.ralbenex.commont.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.SignInConfig

@RunWith(AppTestRunner::class)
class SignInDialogTest {

    // Three of the seven days signed in: the reward can't be claimed yet, a tap only says so and
    // the dialog stays open.
    @Test
    fun theRewardWaitsForEveryDay() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // SignInConfig is global state, so it is set before the dialog is built and the dialog
        // reads three days.
        SignInConfig.checkInDays = 3

        val dialog = SignInDialog(activity)
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()

        val claim = dialog.findViewById<View>(R.id.claim_reward)!!
        assertFalse(claim.isSelected)
        claim.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The latest toast carries the tip string, which shows that the click was handled rather
        // than ignored.
        assertEquals(activity.getString(R.string.sign_in_click_tip), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
    }
}
