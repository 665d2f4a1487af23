package com.ralbenex.newphotofix

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.view.MotionEvent
import com.ralbenex.newphotofix.ui.PhotoFixView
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
import unnamed.BaseImageFixController
import unnamed.LightSourceFragment
import unnamed.PrivacyStore
import unnamed.SmoothFilterController
import unnamed.VignetteController

/** Photo fix's GPU tools other than adjust, in turn on one page opened from the started app. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [TestPicture.ShadowOsDup::class])
class FixGlToolsJobsTest {

    @After
    fun framesRunAgain() = ShadowChoreographer.setPaused(false)

    /** A member (the test's own call, as for adjust) uses the tools in turn; the page and the saved picture show each. */
    @Test
    fun theToolsChangeTheSavedPicture() {
        // The page runs endless animations: frames only as the test's clock moves.
        ShadowChoreographer.setPaused(true)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val main = AppStart.toMainScreen()
        PrivacyStore.token = "member"
        MMKV.mmkvWithID("account_data_meter").encode("perMem", true)
        // Faint one-pixel stripes across the left half's middle, for the smoothing to even out.
        val page = FixPage.open(main, AppStart.putPicture("fix.png", 320, 240) {
            for (x in 20 until 140 step 2) drawRect(x.toFloat(), 100f, x + 1f, 140f, Paint().apply { color = 0xFF4D80B3.toInt() })
        }, 320)
        val canvas = AppStart.views(page.window.decorView).filterIsInstance<PhotoFixView>().first()
        fun picture(): Bitmap = page.fragment!!.captureCanvasBitmap()
        fun light(c: Int) = Color.red(c) + Color.green(c) + Color.blue(c)
        fun stripes(b: Bitmap) = (30 until 90).sumOf { Math.abs(light(b.getPixel(it, 120)) - light(b.getPixel(it + 1, 120))) }
        fun open(title: Int, index: Int): BaseImageFixController {
            FixPage.tapListed(page, page.getString(title), index)
            return canvas.currentController!!.also { AppStart.settle() }
        }
        // A stroke across the picture's middle, as in the paint tool; then the tool's submit.
        fun strokeAndSubmit(tool: BaseImageFixController) {
            val shown = tool.getImageFixContent().getMappedRect()
            val t0 = SystemClock.uptimeMillis()
            fun at(action: Int, x: Float, step: Long) = canvas.dispatchTouchEvent(
                MotionEvent.obtain(t0, t0 + step * 16, action, shown.left + x * shown.width(), shown.centerY(), 0))
            at(MotionEvent.ACTION_DOWN, 0.05f, 0)
            for (i in 1..18) at(MotionEvent.ACTION_MOVE, 0.05f + i * 0.05f, i.toLong())
            at(MotionEvent.ACTION_UP, 0.95f, 19)
            AppStart.settle()
            tool.tryUnlock()
            AppStart.settle()
        }

        // Light source (the row's fourteenth tool), its first tab (brighten): the stroke's band is brighter, the top is not.
        val start = picture()
        strokeAndSubmit(open(R.string.imagefix_main_light, 13) as LightSourceFragment)
        val lit = picture()
        assertTrue(light(lit.getPixel(240, 120)) > light(start.getPixel(240, 120)) + 10)
        assertEquals(start.getPixel(240, 10), lit.getPixel(240, 10))

        // Smooth (the ninth tool): along the stroke the stripes even out.
        strokeAndSubmit(open(R.string.imagefix_main_smooth, 8) as SmoothFilterController)
        val smoothed = picture()
        assertTrue(stripes(smoothed) < stripes(lit) * 4 / 5)

        // Vignette (the fifteenth tool): a tap on the picture leaves the vignette's centre where it is and is an edit;
        // the tool's submit draws it (GPUImage's vignette off screen on the GPU stand-in), black by default.
        val vignette = open(R.string.imagefix_main_vignette, 14) as VignetteController
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) SystemClock.uptimeMillis().let { t ->
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, action, canvas.width / 2f, canvas.height / 2f, 0))
        }
        AppStart.settle()
        vignette.tryUnlock()
        AppStart.settle()

        // The saved picture: dark corners, the middle as the light source left it.
        val saved = FixPage.save(page)
        assertTrue(light(saved.getPixel(2, 2)) < light(start.getPixel(2, 2)) - 100)
        assertTrue(light(saved.getPixel(saved.width - 3, saved.height - 3)) < light(start.getPixel(317, 237)) - 100)
        assertTrue(Math.abs(light(saved.getPixel(saved.width / 2 + 2, saved.height / 2)) - light(lit.getPixel(162, 120))) < 9)
    }
}
