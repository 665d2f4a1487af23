package com.ralbenex.newphotofix

import android.Manifest
import android.graphics.BitmapFactory
import android.graphics.Paint
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.SemanticsNode
import com.ralbenex.newphotofix.ui.PhotoFixView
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

/** Photo fix's tools, in turn on one page opened from the started app on a picture of the media store. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [TestPicture.ShadowOsDup::class])
class FixToolsJobsTest {

    @Test
    fun theCutoutAndCropToolsOnOnePage() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val home = AppStart.toMainScreen()
        // Blue on the left, orange on the right, their edge 8° off upright.
        val page = FixPage.open(home, AppStart.putPicture("fix.png", 320, 240) {
            drawColor(0xFF336699.toInt())
            rotate(8f, 160f, 120f)
            drawRect(160f, -200f, 600f, 600f, Paint().apply { color = 0xFFFF9933.toInt() })
        }, 320)
        // One-key cutout (the row's eleventh tool) opens the cutout page with the page's picture.
        FixPage.tapListed(page, page.getString(R.string.imagefix_main_knockout), 10)
        var opened: android.content.Intent? = null
        assertTrue(AppStart.settleUntil { shadowOf(app).nextStartedActivity?.also { opened = it } != null })
        assertEquals(OneClickCutoutActivity::class.java.name, opened!!.component!!.className)
        val handed = BitmapFactory.decodeFile(File(page.externalCacheDir, "jumpToOtherComponent.png").path)
        assertEquals(320 to 240, handed.width to handed.height)
        assertEquals(0xFF336699.toInt(), handed.getPixel(40, 120))
        assertEquals(0xFFFF9933.toInt(), handed.getPixel(280, 120))

        // Crop (the row's first tool): "Rotate left", then the top bar's submit, turns the picture; "1:1" crops it square.
        val canvas = page.findViewById<PhotoFixView>(R.id.pfv)
        fun shown() = canvas.imageContent!!.displayContent.let { it.width to it.height }
        fun bar() = AppStart.views(page.findViewById(R.id.cv_top_function)).filterIsInstance<RootForTest>()
            .flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }.filter { it.config.contains(SemanticsActions.OnClick) && it.boundsInRoot.width == 30f }.sortedBy { it.boundsInRoot.left }
        fun tap(node: SemanticsNode) = node.config[SemanticsActions.OnClick].action!!.invoke().also { AppStart.settle() }
        for ((step, size) in listOf(page.getString(com.ralbenex.commont.R.string.label_photo_rotate_ccw) to (240 to 320), "1:1" to (240 to 240))) {
            FixPage.tapListed(page, page.getString(R.string.imagefix_main_crop), 0)
            FixPage.tapListed(page, step, 4)
            AppStart.layOut(page)
            tap(bar().last())
            assertTrue(AppStart.settleUntil { shown() == size })
        }
        // Its "Rotate adjustment" levels the edge (a horizon since the turn): the angle comes from the picture's lines.
        fun fall() = canvas.imageContent!!.displayContent.let { p ->
            listOf(p.width * 9 / 10, p.width / 10).map { x -> (0 until p.height).first { y -> p.getPixel(x, y) shr 16 and 255 < 128 } }.reduce(Int::minus)
        }
        assertTrue(Math.abs(fall()) > 20)
        FixPage.tapListed(page, page.getString(R.string.imagefix_main_crop), 0)
        FixPage.tapListed(page, page.getString(com.ralbenex.commont.R.string.label_photo_rotate_adjustment), 4)
        // The angle is worked out off the main thread: the frame turns by it before the submit.
        assertTrue(AppStart.settleUntil { (canvas.currentController as unnamed.CropPageView).cropController!!.getRotation() != 0f })
        AppStart.layOut(page)
        tap(bar().last())
        assertTrue(AppStart.settleUntil { shown().first < 240 })
        assertTrue(Math.abs(fall()) <= 2)
        // The export page writes the levelled square.
        assertEquals(shown(), FixPage.save(page).let { it.width to it.height })
    }
}
