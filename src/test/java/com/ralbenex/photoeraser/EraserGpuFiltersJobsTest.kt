package com.ralbenex.photoeraser

import android.graphics.Bitmap
import android.graphics.Paint
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.recyclerview.widget.RecyclerView
import com.ralbenex.telsatec.AppStart
import com.ralbenex.telsatec.AppTestRunner
import com.ralbenex.telsatec.TestPicture
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

/** The eraser's GPU tools from the started app (the GPU stand-in renders them): scene filters (12), mosaic pixelation (13). */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [TestPicture.ShadowOsDup::class])
class EraserGpuFiltersJobsTest {

    @Before
    fun framesWithTheClock() = ShadowChoreographer.setPaused(true)

    @After
    fun pageClosed() = com.ralbenex.photoeraser.stack.ImageCacheManager.clearCache()

    /** A15 and A12: a scene filter (a lookup) and the mosaic's four GPU pixelations change the picture; each confirm keeps it. */
    @Test
    fun sceneFilterAndPixelationChangeThePicture() {
        val page = eraserFromHome(AppStart.putPicture(width = 96, height = 96) {
            for (x in 0 until 96 step 4) drawRect(x.toFloat(), 0f, x + 1f, 96f, Paint().apply { color = -1 })
        })
        val scene = page.openTool(12)
        val original = picture(scene)
        val list = AppStart.views(page.findViewById(android.R.id.content)).filterIsInstance<RecyclerView>()
            .first { it.id == R.id.filter_list }
        val before = page.shown()
        tapItem(list) { (it as unnamed.FilterBean).getLevel() != 0 }
        assertTrue(settle { differs(before, page.shown()) })
        val filtered = page.confirm(scene)
        assertTrue(differs(original, filtered))

        val mosaic = page.openTool(13)
        // The list's items: the unlabelled buttons of its row, left to right; the first four are the GPU pixelations
        // (square, hexagon, triangle, circle), each stroked down its own fifth of the picture.
        fun items() = AppStart.layOut(page).let { AppStart.nodes(page) }
            .filter { it.config.contains(SemanticsActions.OnClick) && it.config.getOrNull(SemanticsProperties.Text) == null }
            .groupBy { it.boundsInRoot.top }.values.maxBy { it.size }.sortedBy { it.boundsInRoot.left }
        assertTrue(settle { items().size > 4 })
        for (i in 0..3) {
            items()[i].config[SemanticsActions.OnClick].action!!.invoke()
            settle(50) { false }
            page.stroke(0.2f + 0.2f * i, 0.45f, 0.2f + 0.2f * i, 0.55f)
            AppStart.idle()
        }
        settle(50) { false } // the last stroke is kept off the main thread
        val pixelated = page.confirm(mosaic)
        for (i in 0..3) {
            val x = (96 * (0.2f + 0.2f * i)).toInt()
            assertTrue("item $i", (x - 4..x + 4).any { pixelated.getPixel(it, 48) != filtered.getPixel(it, 48) })
        }
    }
}
