package com.ralbenex.telsatec

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.ralbenex.telsatec.dialog.PrivacyDialog
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start, as README "Start" runs it: under BaseApp, the launcher SplashActivity on a first start shows the
 * privacy dialog; agreeing goes on (through the welcome page where the config asks for it) to MainActivity with its
 * MainFragment; a later start goes from the splash straight to the main screen. Each screen is saved as a picture under target/screens.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
class StartTest {

    /** The stand-in for the app's servers (stubs/server), which the start's requests reach. */
    @get:Rule
    val server = standin.StandInServer()

    private fun idle(seconds: Long = 2) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun firstStartAgreesToThePrivacyPolicyAndReachesTheMainScreen() {
        assertTrue(org.robolectric.RuntimeEnvironment.getApplication() is BaseApp)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idle()
        val privacy = ShadowDialog.getLatestDialog() as PrivacyDialog
        assertTrue(privacy.isShowing)
        assertNull(shadowOf(splash).nextStartedActivity)
        saveScreen("1-splash-privacy", splash.window.decorView, privacy.window!!.decorView)

        privacy.findViewById<View>(R.id.btn_privacy_agree)!!.performClick()
        idle(5)
        val toMain = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get()
        idle()
        assertTrue(main.topFragment is com.ralbenex.telsatec.mainfragment.MainFragment)
        saveScreen("2-main", main.window.decorView)

        // A later start: no dialog; the splash asks the ads facade, which has no ad, and goes on to the main screen.
        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idle(5)
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    companion object {
        /** Draws the views (a window and the dialogs above it, centred) into target/screens/<name>.png. */
        fun saveScreen(name: String, window: View, vararg dialogs: View) {
            val bitmap = Bitmap.createBitmap(window.width.coerceAtLeast(1), window.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            window.draw(canvas)
            for (dialog in dialogs) {
                canvas.save()
                canvas.translate((window.width - dialog.width) / 2f, (window.height - dialog.height) / 2f)
                dialog.draw(canvas)
                canvas.restore()
            }
            val file = File("target/screens/$name.png")
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
