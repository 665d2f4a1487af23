package com.ralbenex.photoeraser

import android.view.View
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

/** The eraser's GPU tools from the started app (the GPU stand-in renders them): effects (10). */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [TestPicture.ShadowOsDup::class])
class EraserEffectsJobsTest {

    @Before
    fun framesWithTheClock() = ShadowChoreographer.setPaused(true)

    @After
    fun pageClosed() = com.ralbenex.photoeraser.stack.ImageCacheManager.clearCache()

    /** A10: an effect picked from the effects panel renders on the picture; the confirm keeps it. */
    @Test
    fun anEffectChangesThePicture() {
        val page = eraserFromHome()
        val effects = page.openTool(10)
        assertTrue(effects is unnamed.GpuFilterListController)
        val original = picture(effects)
        val before = page.shown()
        tapItem(AppStart.views(page.findViewById<View>(android.R.id.content)).filterIsInstance<RecyclerView>()
            .first { it.id == R.id.filter_list }) { !(it as unnamed.FilterBean).isNone() }
        assertTrue(settle { differs(before, page.shown()) })
        assertTrue(differs(original, page.confirm(effects)))
    }
}
