package com.ralbenex.newphotofix

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.ralbenex.newphotofix.ui.PhotoFixView
import com.ralbenex.telsatec.AppStart
import com.ralbenex.telsatec.AppTestRunner
import com.ralbenex.telsatec.TestPicture
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import unnamed.ImageDrawFragment
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import unnamed.HistoryPanel

/** Photo fix's top bars: after a paint stroke, the tool's and the page's compare, the page's undo, redo and reset. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [TestPicture.ShadowOsDup::class])
class FixUndoJobsTest {

    @Test
    fun theBarsUndoRedoCompareAndResetAPaintStroke() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val page = FixPage.open(AppStart.toMainScreen(), AppStart.putPicture("fix.png", 320, 240), 320)
        val fragment = page.fragment!!
        val before = pixels(fragment.captureCanvasBitmap())

        // The paint tool; a stroke across the picture's middle (its first colour, white).
        FixPage.tapListed(page, page.getString(R.string.imagefix_main_paint), 11)
        val canvas = page.findViewById<PhotoFixView>(R.id.pfv)
        val tool = canvas.currentController as ImageDrawFragment
        val shown = tool.getImageFixContent().getMappedRect()
        val start = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float, step: Long) = canvas.dispatchTouchEvent(
            MotionEvent.obtain(start, start + step * 16, action, shown.left + x * shown.width(), shown.centerY(), 0))
        touch(MotionEvent.ACTION_DOWN, 0.2f, 0)
        for (i in 1..12) touch(MotionEvent.ACTION_MOVE, 0.2f + i * 0.05f, i.toLong())
        touch(MotionEvent.ACTION_UP, 0.8f, 13)
        assertTrue(AppStart.settleUntil { fragment.captureCanvasBitmap().getPixel(160, 120) == Color.WHITE })

        // The top bar (laid out as a frame would): cancel or back, undo, redo, reset, compare, submit or save.
        val top = page.findViewById<android.view.View>(R.id.cv_top_function)
        fun buttons() = AppStart.layOut(page).let {
            AppStart.views(top).filterIsInstance<RootForTest>().flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }
                .filter { it.config.contains(SemanticsActions.OnClick) }
        }
        fun tap(index: Int) = buttons()[index].config[SemanticsActions.OnClick].action!!.invoke()
        // Compare, a real press: while held the page's view shows the original at the stroke (0.4 across the picture,
        // its middle row), released the stroke again. A bar that has just come in collects presses from its next frame.
        fun seen() = Bitmap.createBitmap(canvas.width, canvas.height, Bitmap.Config.ARGB_8888).also { canvas.draw(android.graphics.Canvas(it)) }
            .let { val r = canvas.imageContent!!.getMappedRect(); it.getPixel((r.left + 0.4f * r.width()).toInt(), r.centerY().toInt()) }
        fun compare() {
            AppStart.settle()
            val at = buttons()[4].boundsInWindow.center
            val t = SystemClock.uptimeMillis()
            page.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0))
            assertTrue(AppStart.settleUntil { seen() == 0xFF336699.toInt() })
            page.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, at.x, at.y, 0))
            assertTrue(AppStart.settleUntil { seen() == Color.WHITE })
        }
        compare()

        // The tool's submit; then the page's bar: compare, undo, redo.
        tool.tryUnlock()
        assertTrue(AppStart.settleUntil { fragment.isMainMenu() })
        val stroked = pixels(fragment.captureCanvasBitmap())
        compare()
        tap(1)
        assertTrue(AppStart.settleUntil { pixels(fragment.captureCanvasBitmap()).contentEquals(before) })
        tap(2)
        assertTrue(AppStart.settleUntil { pixels(fragment.captureCanvasBitmap()).contentEquals(stroked) })

        // Reset asks first (the abandon dialog, a Compose root of its own); its confirm brings the original back.
        tap(3)
        AppStart.settle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        AppStart.views(dialog.window!!.decorView).filterIsInstance<RootForTest>().onEach { it.measureAndLayoutForTest() }
            .flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }
            .first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() == page.getString(com.ralbenex.commont.R.string.dialog_confirm) }
            .config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(AppStart.settleUntil { pixels(fragment.captureCanvasBitmap()).contentEquals(before) })
    }

    private fun pixels(bitmap: Bitmap) = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }

    /** A press on the compare icon starts the comparison; sliding the finger off the icon before lifting it ends it. */
    @Test
    fun slidingOffTheCompareIconEndsTheComparison() {
        val page = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var comparing: Boolean? = null
        page.setContent { HistoryPanel(true, true, true, {}, {}, { comparing = it }) }
        AppStart.idle()
        AppStart.layOut(page)
        val root = AppStart.views(page.window.decorView).filterIsInstance<RootForTest>().first()
        val icon = AppStart.nodes(page)
            .first { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("compare button") == true }.boundsInRoot
        val at = IntArray(2).also { (root as View).getLocationInWindow(it) }
        val x = at[0] + icon.center.x
        val y = at[1] + icon.center.y
        val time = SystemClock.uptimeMillis()
        page.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        AppStart.idle()
        assertEquals(true, comparing)
        page.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 1f, y, 0))
        page.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 1f, y, 0))
        AppStart.idle()
        assertEquals(false, comparing)
    }
}
