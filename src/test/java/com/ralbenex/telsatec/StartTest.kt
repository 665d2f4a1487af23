package com.ralbenex.telsatec

import android.os.Looper
import com.ralbenex.telsatec.dialog.PrivacyDialog
import java.time.Duration
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start in Robolectric as far as this host runs it: the launcher SplashActivity on a first start
 * shows the privacy dialog and goes nowhere until it is agreed to. Agreeing hands on to BaseApp, and the main
 * screen's billing set-up needs the native library bgutils (not in the tree), so neither runs here.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    /** The stand-in for the app's servers (stubs/server), which the start's requests reach. */
    @get:Rule
    val server = standin.StandInServer()

    @Before
    fun setUp() {
        AppSetUp.apply()
    }

    @Test
    fun firstStartAsksForThePrivacyAgreement() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        assertTrue(ShadowDialog.getLatestDialog() is PrivacyDialog)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(splash.isFinishing)
    }
}
