package com.ralbenex.newphotofix

import android.Manifest
import android.graphics.BitmapFactory
import com.ralbenex.telsatec.AppStart
import com.ralbenex.telsatec.AppTestRunner
import com.ralbenex.telsatec.TestPicture
import com.telsatec.oneclickcutout.OneClickCutoutActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Photo fix's tools (issue 25), in turn on one page opened from the started app on a picture of the media store. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [TestPicture.ShadowOsDup::class])
class FixToolsJobsTest {

    @Test
    fun theCutoutToolHandsThePictureToTheCutoutPage() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val home = AppStart.toMainScreen()
        val page = FixPage.open(home, AppStart.putPicture("fix.png", 320, 240), 320)
        // One-key cutout (the row's eleventh tool) opens the cutout page with the page's picture.
        FixPage.tapListed(page, page.getString(R.string.imagefix_main_knockout), 10)
        var opened: android.content.Intent? = null
        assertTrue(AppStart.settleUntil { shadowOf(app).nextStartedActivity?.also { opened = it } != null })
        assertEquals(OneClickCutoutActivity::class.java.name, opened!!.component!!.className)
        val handed = BitmapFactory.decodeFile(File(page.externalCacheDir, "jumpToOtherComponent.png").path)
        assertEquals(320 to 240, handed.width to handed.height)
        assertEquals(0xFF336699.toInt(), handed.getPixel(40, 120))
        assertEquals(0xFFFF9933.toInt(), handed.getPixel(280, 120))
    }
}
