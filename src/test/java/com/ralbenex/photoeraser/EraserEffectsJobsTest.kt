package com.ralbenex.photoeraser

import android.view.View
import android.os.SystemClock
import android.view.MotionEvent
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
        fun pickEffect() = tapItem(AppStart.views(page.findViewById<View>(android.R.id.content)).filterIsInstance<RecyclerView>()
            .first { it.id == R.id.filter_list }) { !(it as unnamed.FilterBean).isNone() }
        pickEffect()
        assertTrue(settle { differs(before, page.shown()) })
        val kept = page.confirm(effects)
        assertTrue(differs(original, kept))
        // An effect confirmed straight after its tap, before its preview is in, is kept as well.
        val again = page.openTool(10)
        pickEffect()
        page.findViewById<View>(R.id.iv_submit).performClick()
        assertTrue(settle { page.canvas().proxy is unnamed.OrgDrawProxyView && !again.isAnimating() })
        assertTrue(differs(kept, picture(again)))
    }

    /** A15: a long press on an art effect (tool 20, the stand-in's "Vignette") puts it in the collection; the bar's
     *  collection tab then lists it alone. */
    @Test
    fun aLongPressedArtEffectIsInTheCollection() {
        val page = eraserFromHome()
        page.openTool(20)
        fun node(text: String) = AppStart.nodes(page).firstOrNull { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == text } == true }
        assertTrue(settle { AppStart.layOut(page); node("Vignette") != null })
        val at = node("Vignette")!!.parent!!.boundsInWindow.center
        fun touch(action: Int) = page.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, at.x, at.y, 0))
        touch(MotionEvent.ACTION_DOWN)
        // Compose times the long press on the real clock.
        settle(10) { false }
        touch(MotionEvent.ACTION_UP)
        settle(10) { false }
        // The collection tab: the first item of the group bar (the row of "Quiet").
        val bar = node("Quiet")!!.boundsInWindow
        AppStart.nodes(page).filter { it.config.contains(SemanticsActions.OnClick) && it.boundsInWindow.top == bar.top }
            .minBy { it.boundsInWindow.left }.config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(settle { AppStart.layOut(page); node("Linear") == null && node("Vignette") != null })
    }
}
