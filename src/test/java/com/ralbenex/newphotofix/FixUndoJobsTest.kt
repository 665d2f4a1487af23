package com.ralbenex.newphotofix

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getAllSemanticsNodes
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
import unnamed.ImageDrawFragment

/** Photo fix's top bar (issue 25): after a submitted paint stroke, its undo and redo. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [TestPicture.ShadowOsDup::class])
class FixUndoJobsTest {

    @Test
    fun thePageBarUndoesAndRedoesAPaintStroke() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val page = FixPage.open(AppStart.toMainScreen(), AppStart.putPicture("fix.png", 320, 240), 320)
        val fragment = page.fragment!!
        val before = pixels(fragment.captureCanvasBitmap())

        // The paint tool; a stroke across the picture's middle (its first colour, white); the tool's submit.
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
        tool.tryUnlock()
        assertTrue(AppStart.settleUntil { fragment.isMainMenu() })
        val stroked = pixels(fragment.captureCanvasBitmap())

        // The page's bar (laid out as a frame would): back, undo, redo, reset, compare, save.
        val top = page.findViewById<android.view.View>(R.id.cv_top_function)
        fun buttons() = AppStart.layOut(page).let {
            AppStart.views(top).filterIsInstance<RootForTest>().flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }
                .filter { it.config.contains(SemanticsActions.OnClick) }
        }
        fun tap(index: Int) = buttons()[index].config[SemanticsActions.OnClick].action!!.invoke()
        tap(1)
        assertTrue(AppStart.settleUntil { pixels(fragment.captureCanvasBitmap()).contentEquals(before) })
        tap(2)
        assertTrue(AppStart.settleUntil { pixels(fragment.captureCanvasBitmap()).contentEquals(stroked) })
    }

    private fun pixels(bitmap: Bitmap) = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
}
