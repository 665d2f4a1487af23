package com.ralbenex.photoeraser

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.ralbenex.commont.render.crop.ScaleView
import com.ralbenex.telsatec.AppStart
import com.ralbenex.telsatec.AppTestRunner
import com.ralbenex.telsatec.TestPicture
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

/** More of the photo eraser's tools from the started app: patch, restore original, straighten, crop's auto straighten. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [TestPicture.ShadowOsDup::class])
class EraserMoreJobsTest {

    /** Frames come as the clock moves (the tools' animations run without end). */
    @Before
    fun framesWithTheClock() = ShadowChoreographer.setPaused(true)

    /** What the page's view model does when the page closes (the manager is static). */
    @After
    fun pageClosed() = com.ralbenex.photoeraser.stack.ImageCacheManager.clearCache()

    private fun orange(picture: Bitmap) = (0 until picture.height).sumOf { y ->
        (0 until picture.width).count { x -> picture.getPixel(x, y).let { (it shr 16 and 255) > 240 && (it and 255) < 80 } }
    }

    /**
     * A10: the patch tool's source circle (its lower handle) dragged onto the blue half with a white mark, its target
     * (the upper) onto the orange half; with the blend on (the GLES stand-in's Poisson blend) the panel's go brings the
     * mark over with the target's orange around it, no blue (the plain paste's), and the confirm keeps it.
     */
    @Test
    fun patchPastesItsSourceCircleOntoTheTarget() {
        val page = eraserFromHome(AppStart.putPicture(width = 96, height = 96) { drawCircle(24f, 72f, 4f, Paint().apply { color = Color.WHITE }) })
        val tool = page.openTool(8) as com.ralbenex.photoeraser.controller.patch.PatchController
        val before = picture(tool)
        AppStart.layOut(page)
        page.tapNode(page.getString(R.string.label_poisson_mixed))
        // The handles sit on the picture's middle line, two radii in from its bottom and its top.
        val image = RectF(0f, 0f, before.width.toFloat(), before.height.toFloat()).also { tool.getDrawProxyView().getDrawMatrix().mapRect(it) }
        val r = tool.getDrawProxyView().getDrawMatrix().mapRadius(before.width / 8f)
        val x = image.centerX()
        drag(page.canvas(), x, image.bottom - 2 * r, x - image.width() / 4, image.bottom - 2 * r)
        drag(page.canvas(), x, image.top + 2 * r, x + image.width() / 4, image.top + 2 * r)
        AppStart.layOut(page)
        val blend = AppStart.nodes(page).first { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == page.getString(R.string.label_poisson_mixed) } == true }
        AppStart.nodes(page).first {
            it.config.contains(SemanticsActions.OnClick) && it.config.getOrNull(SemanticsProperties.Text) == null &&
                it.boundsInRoot.top < blend.boundsInRoot.bottom && it.boundsInRoot.bottom > blend.boundsInRoot.top
        }.config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(settle { tool.getPhotoEditor()!!.isModified() })
        assertTrue(tool.getPhotoEditor()!!.getCurrentItem() is unnamed.PoissonMixEffect)
        val patched = page.confirm(tool)
        assertTrue(orange(patched) < orange(before))
        assertEquals(0, (0 until patched.height).sumOf { y ->
            (patched.width / 2 until patched.width).count { x -> patched.getPixel(x, y).let { (it shr 16 and 255) < 100 && (it and 255) > 120 } }
        })
    }

    /**
     * A13: quick repair erases a stroke (confirmed); the restore tool's stroke over it paints the original back, and
     * its confirm keeps the picture nearer the original than the erased one.
     */
    @Test
    fun restoreBrushesTheOriginalBackOverTheErasedStroke() {
        val page = eraserFromHome()
        val repair = page.openTool(1) as com.ralbenex.photoeraser.controller.quickdelete.QuickDeleteComposeController
        val original = picture(repair)
        page.stroke()
        assertTrue(settle { repair.getCurrentSession()!!.hasPendingChanges() })
        val erased = page.confirm(repair)
        assertTrue(differs(original, erased))
        AppStart.idle()
        val tool = page.openTool(14)
        page.stroke()
        val restored = page.confirm(tool)
        assertTrue(distance(restored, original) < distance(erased, original))
    }

    /** A18: the straighten tool's ruler, dragged sideways, turns the picture; the confirm keeps it turned. */
    @Test
    fun straightenTurnsThePictureByTheRuler() {
        val page = eraserFromHome()
        val tool = page.openTool(22)
        val before = picture(tool)
        val ruler = AppStart.views(page.window.decorView).filterIsInstance<ScaleView>().first { it.isShown }
        // The ruler takes a drag once the tool's opening animation has ended.
        assertTrue(settle {
            drag(ruler, ruler.width / 2f, ruler.height / 2f, ruler.width / 4f, ruler.height / 2f)
            ruler.progress > 5f
        })
        val turned = page.confirm(tool)
        assertTrue(turned.width != before.width || turned.height != before.height || differs(before, turned))
    }

    /** Crop (9)'s rotate adjustment levels a horizon tilted by 8° (the angle from the picture's lines); the confirm keeps it. */
    @Test
    fun cropsAutoStraightenLevelsATiltedHorizon() {
        val page = eraserFromHome(AppStart.putPicture("tilted.png", 200, 150) {
            drawColor(0xFF336699.toInt())
            rotate(8f, 100f, 75f)
            drawRect(-100f, 75f, 300f, 300f, Paint().apply { color = 0xFFFF9933.toInt() })
        })
        val tool = page.openTool(9)
        // How far the horizon (the orange's top) falls from a tenth of the width to nine tenths.
        fun fall(p: Bitmap) = listOf(p.width * 9 / 10, p.width / 10).map { x -> (0 until p.height).first { y -> p.getPixel(x, y) shr 16 and 255 > 200 } }
            .reduce(Int::minus)
        assertTrue(fall(picture(tool)) > 20)
        AppStart.layOut(page)
        page.tapNode(page.getString(com.ralbenex.commont.R.string.label_photo_rotate_adjustment))
        AppStart.settle()
        assertTrue(Math.abs(fall(page.confirm(tool))) <= 2)
    }
}
