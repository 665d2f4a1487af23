package com.ralbenex.telsatec

import android.os.Looper
import androidx.startup.AppInitializer
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.initializer.MMKVInitializer
import com.ralbenex.telsatec.dialog.PrivacyDialog
import java.time.Duration
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import unnamed.AppBuildConfig
import unnamed.AppFeatures

/**
 * The app's start in Robolectric as far as this host runs it: the launcher SplashActivity on a first start
 * shows the privacy dialog and goes nowhere until it is agreed to. Agreeing hands on to BaseApp, and the main
 * screen's billing set-up needs the native library bgutils (not in the tree), so neither runs here.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    @Before
    fun setUp() {
        // The set-up BaseApp gives the pages, as the other page tests do.
        val app = RuntimeEnvironment.getApplication()
        AppInitializer.getInstance(app).initializeComponent(MMKVInitializer::class.java)
        AppUtils.init(app)
        AppFeatures.init(app, AppBuildConfig(false, "com.example.removal", "release", "chinaQq", 80, "2.30.0", "china", "qq"))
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
