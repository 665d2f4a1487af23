package com.ralbenex.newphotofix

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.ralbenex.newphotofix.ui.PhotoFixView
import com.ralbenex.telsatec.AppStart
import com.ralbenex.telsatec.AppTestRunner
import com.ralbenex.telsatec.TestPicture
import com.tencent.mmkv.MMKV
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import unnamed.AdjustController
import unnamed.AdjustRenderDelegate
import unnamed.PrivacyStore

/** Photo fix's adjust (B4), a GPU tool drawn on the page's GL view, from the started app. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [TestPicture.ShadowOsDup::class])
class FixAdjustJobsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun framesRunAgain() = ShadowChoreographer.setPaused(false)

    /** Photo fix on a two-colour picture, opened from the home by a member (the test's own call; adjust is locked for others). */
    private fun openAsMember(): ImageFixActivity {
        // The page runs endless animations: frames only as the test's clock moves.
        ShadowChoreographer.setPaused(true)
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val main = AppStart.toMainScreen()
        PrivacyStore.token = "member"
        MMKV.mmkvWithID("account_data_meter").encode("perMem", true)
        return FixPage.open(main, AppStart.putPicture("fix.png", 320, 240), 320)
    }

    /** The shown "Brightness" slider dragged to the right along its track, with touches from [t0]. */
    private fun dragBrightness(page: ImageFixActivity, t0: Long) {
        AppStart.layOut(page)
        val label = AppStart.nodes(page).first { n ->
            n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == page.getString(R.string.imagefix_adjust_brightness) } == true
        }
        val width = page.window.decorView.width
        val y = label.boundsInWindow.bottom + 12 * page.resources.displayMetrics.density
        fun drag(action: Int, dx: Float, step: Long) =
            page.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + step * 16, action, width / 2f + dx, y, 0))
        drag(MotionEvent.ACTION_DOWN, 0f, 0)
        for (i in 1..20) drag(MotionEvent.ACTION_MOVE, i * width / 60f, i.toLong())
        drag(MotionEvent.ACTION_UP, width / 3f, 21)
        AppStart.settle()
    }

    private fun light(c: Int) = Color.red(c) + Color.green(c) + Color.blue(c)

    /** Brightness set, then the GL surface created again (its renderer drops the adjust chain's GL objects): the next frame is still brighter. */
    @Test
    fun brightnessStaysWhenTheSurfaceIsCreatedAgain() {
        val helper = OffScreenGLSurfaceHelper()
        val delegate = AdjustRenderDelegate(null)
        val picture = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF336699.toInt()) }
        // Brightness (parameter 1) at 60 of its -200..200.
        delegate.globalAdjust.setParameter(1, 60f)
        try {
            val first = runBlocking { helper.getSafetyResultBitmap(picture, delegate.renderer) }!!.getPixel(8, 8)
            assertTrue(light(first) > light(0xFF336699.toInt()) + 30)
            val again = runBlocking {
                helper.getSafetyResultBitmapWithPreOnGl(picture, delegate.renderer, preOnGlThreadBlock = { delegate.onSurfaceCreated(null, null) }, block = null)
            }!!.getPixel(8, 8)
            assertTrue(light(again) > light(0xFF336699.toInt()) + 30)
        } finally {
            helper.destroy()
        }
    }

    /** A member (the test's own call; adjust is locked for others) drags "Brightness" up: the saved picture is brighter. */
    @Test
    fun brightnessRendersOnTheGlViewAndIsSaved() {
        val page = openAsMember()

        // Adjust (third of the tool row), its "Light" tab, and "Brightness" dragged to the right along its track.
        FixPage.tapListed(page, page.getString(com.ralbenex.newphotofix.R.string.imagefix_main_adjust), 2)
        val tool = AppStart.views(page.window.decorView).filterIsInstance<PhotoFixView>().first().currentController as AdjustController
        FixPage.tapListed(page, page.getString(com.ralbenex.newphotofix.R.string.imagefix_adjust_light), 2)
        dragBrightness(page, SystemClock.uptimeMillis())

        // The tool's submit renders the picture on the GL view's thread; the page's submit opens the export page.
        tool.tryUnlock()
        AppStart.settle()
        val saved = FixPage.save(page)
        assertTrue(light(saved.getPixel(saved.width / 4, saved.height / 2)) > light(0xFF336699.toInt()) + 30)
        assertTrue(light(saved.getPixel(saved.width * 3 / 4, saved.height / 2)) > light(0xFFFF9933.toInt()) + 30)
    }

    /** A member's pen stroke in "Localized adjustment" and its Light "Brightness" dragged up: the saved picture is brighter only along the stroke. */
    @Test
    fun localBrightnessChangesOnlyTheStroke() {
        val page = openAsMember()
        FixPage.tapListed(page, page.getString(R.string.imagefix_main_adjust), 2)
        val canvas = AppStart.views(page.window.decorView).filterIsInstance<PhotoFixView>().first()
        val tool = canvas.currentController as AdjustController
        FixPage.tapListed(page, page.getString(R.string.imagefix_adjust_localized_adjustment), 0)
        FixPage.tapListed(page, page.getString(R.string.imagefix_adjust_pen), 1)

        // The pen along the picture's middle, over the left (blue) half only.
        val shown = tool.getImageFixContent().getMappedRect()
        val t0 = SystemClock.uptimeMillis()
        fun at(action: Int, x: Float, step: Long) =
            canvas.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + step * 16, action, shown.left + x * shown.width(), shown.centerY(), 0))
        at(MotionEvent.ACTION_DOWN, 0.1f, 0)
        for (i in 1..10) at(MotionEvent.ACTION_MOVE, 0.1f + i * 0.02f, i.toLong())
        at(MotionEvent.ACTION_UP, 0.3f, 11)
        AppStart.settle()

        // The "Toning" tab (open once the mask holds the stroke), its "Light" and "Brightness" dragged to the right.
        FixPage.tapListed(page, page.getString(R.string.imagefix_adjust_toning), 1)
        FixPage.tapListed(page, page.getString(R.string.imagefix_adjust_light), 1)
        dragBrightness(page, t0 + 20 * 16)

        // The local tool's submit, then adjust's; the saved picture is brighter on the stroke, not in the far corner.
        tool.tryUnlock()
        AppStart.settle()
        tool.tryUnlock()
        AppStart.settle()
        val saved = FixPage.save(page)
        assertTrue(light(saved.getPixel(saved.width / 5, saved.height / 2)) > light(0xFF336699.toInt()) + 30)
        assertTrue(Math.abs(light(saved.getPixel(saved.width * 9 / 10, saved.height / 10)) - light(0xFFFF9933.toInt())) < 10)
    }
}
