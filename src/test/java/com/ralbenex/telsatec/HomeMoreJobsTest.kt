package com.ralbenex.telsatec

import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import com.ralbenex.telsatec.AppStart.idle
import com.ralbenex.telsatec.dialog.PrivacyDialog
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import unnamed.SplashLaunchConfig

/** The welcome pages of a first start, when the remote configuration asks for them. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeMoreJobsTest {
    companion object {
        /**
         * The stand-in, its remote switch configuration asking for the welcome pages (FIRST_SPLASH_MODE 1); a class
         * rule, so it answers from before the app starts and fetches its configuration.
         */
        @get:ClassRule
        @JvmStatic
        val server = standin.StandInServer(File("target/standin-welcome").also { data ->
            File("stubs/server/data").copyRecursively(data, overwrite = true)
            val config = File(data, "materials/appConfig/Config.json")
            config.writeText(config.readText().trim().removeSuffix("}") + ", \"FIRST_SPLASH_MODE\": {\"intValue\": 1}}")
        })
    }

    @Test
    fun welcomePagesShowWhenTheConfigAsksAndStartOpensTheMainScreen() {
        // The app fetched its configuration as it started; the user agrees once it has arrived.
        assertTrue(AppStart.settleUntil { "appConfig/json/findConfigJson" in server.asked })
        AppStart.settle(5)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idle(2)
        // The start's update offer may come over the agreement's dialog.
        ShadowDialog.getShownDialogs().filterIsInstance<PrivacyDialog>().last().findViewById<View>(R.id.btn_privacy_agree)!!.performClick()
        idle(2)
        // The pages (the video, then three before-and-after pages): each button goes on, the last one starts.
        var pages = 0
        while (shadowOf(splash).peekNextStartedActivity() == null && pages < 6) {
            AppStart.layOut(splash)
            AppStart.nodes(splash).last { it.config.contains(SemanticsActions.OnClick) }
                .config[SemanticsActions.OnClick].action!!.invoke()
            pages++
            AppStart.settle(3)
        }
        assertEquals(4, pages)
        val toMain = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)
        assertTrue(SplashLaunchConfig.INSTANCE.hasFirstLaunchExtra(toMain))
    }
}
