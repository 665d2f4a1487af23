package com.ralbenex.newphotofix

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.ralbenex.newphotofix.controller.liquify.LiquifyController
import com.ralbenex.newphotofix.ui.PhotoFixView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.ralbenex.telsatec.AppStart
import com.ralbenex.telsatec.AppTestRunner
import com.ralbenex.telsatec.TestPicture
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import unnamed.PrivacyStore

/** Photo fix's reshaping tools: liquify and perspective, in turn on one page opened from the started app. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [TestPicture.ShadowOsDup::class])
class FixWarpJobsTest {

    @After
    fun framesRunAgain() = ShadowChoreographer.setPaused(false)

    /** A member (the test's own call; liquify is locked for others) uses each tool and submits it. */
    @Test
    fun theToolsReshapeThePicture() {
        // The page runs endless animations: frames only as the test's clock moves.
        ShadowChoreographer.setPaused(true)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val main = AppStart.toMainScreen()
        PrivacyStore.token = "member"
        MMKV.mmkvWithID("account_data_meter").encode("perMem", true)
        // Blue left half with an upright white band, orange right half.
        val page = FixPage.open(main, AppStart.putPicture("fix.png", 320, 240) {
            drawRect(60f, 0f, 80f, 240f, android.graphics.Paint().apply { color = Color.WHITE })
        }, 320)
        val canvas = AppStart.views(page.window.decorView).filterIsInstance<PhotoFixView>().first()
        fun picture(): Bitmap = page.fragment!!.captureCanvasBitmap()
        fun blue(c: Int) = Color.blue(c) > Color.red(c)

        val t0 = SystemClock.uptimeMillis()
        var step = 0L
        // A drag on [view] from (x0, y) to (x1, y) in [moves] moves, as a finger gives it.
        fun drag(view: View, x0: Float, x1: Float, y: Float, moves: Int) {
            fun event(action: Int, x: Float) = view.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 16 * step++, action, x, y, 0))
            event(MotionEvent.ACTION_DOWN, x0)
            for (i in 1..moves) event(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / moves)
            event(MotionEvent.ACTION_UP, x1)
            AppStart.settle()
        }
        val start = picture()

        // Liquify (fifth of the tool row), its first brush (push): a drag along the middle from the blue half into the
        // orange; its submit. Along the drag the blue reaches into the orange half; the top rows stay.
        FixPage.tapListed(page, page.getString(R.string.imagefix_main_liquify), 4)
        val liquify = canvas.currentController as LiquifyController
        val shown = liquify.getImageFixContent().getMappedRect()
        drag(canvas, shown.left + 0.42f * shown.width(), shown.left + 0.58f * shown.width(), shown.centerY(), 60)
        liquify.tryUnlock()
        AppStart.settle()
        val pushed = picture()
        assertTrue(!blue(start.getPixel(170, 120)) && blue(pushed.getPixel(170, 120)))
        assertEquals(start.getPixel(170, 5), pushed.getPixel(170, 5))

        // Perspective (the row's second tool, "Correction"): its slider dragged to the right tilts the picture; the
        // submit keeps it: the white band, upright before, now leans (it spans other columns at the top than at the bottom).
        fun band(b: Bitmap, y: Int) = (0 until 160).filter { Color.green(b.getPixel(it, y)) > 240 }
        assertEquals(band(pushed, 5), band(pushed, 234))
        FixPage.tapListed(page, page.getString(com.ralbenex.commont.R.string.label_correction), 1)
        val correction = canvas.currentController!!
        AppStart.layOut(page)
        val slider = AppStart.nodes(page).first { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("AngleSlider") == true }.boundsInWindow
        drag(page.window.decorView, slider.center.x, slider.center.x + slider.width / 4, slider.center.y, 20)
        correction.tryUnlock()
        AppStart.settle()
        val tilted = picture()
        assertTrue(band(tilted, 5) != band(tilted, 234))
    }
}
