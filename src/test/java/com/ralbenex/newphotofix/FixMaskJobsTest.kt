package com.ralbenex.newphotofix

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.semantics.SemanticsProperties
import com.ralbenex.newphotofix.controller.background.BackgroundController
import com.ralbenex.newphotofix.ui.PhotoFixView
import com.ralbenex.telsatec.AppStart
import com.ralbenex.telsatec.AppTestRunner
import com.ralbenex.telsatec.TestPicture
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.StandInServer
import unnamed.BaseImageFixController
import unnamed.ColorAdjustFragment
import unnamed.MaskViewModel

/** Photo fix's mask, background and colour tools, in turn on one page from the started app. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [TestPicture.ShadowOsDup::class])
class FixMaskJobsTest {
    @get:Rule
    val server = StandInServer()

    @After
    fun framesRunAgain() = ShadowChoreographer.setPaused(false)

    @Test
    fun aMaskABackgroundAndAColourChangeThePicture() {
        // The page runs endless animations: frames only as the test's clock moves.
        ShadowChoreographer.setPaused(true)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val main = AppStart.toMainScreen()
        // Online, as a device is: the mask tool fetches a mask it has not cached only then.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        val page = FixPage.open(main, AppStart.putPicture("fix.png", 320, 240), 320)
        val fragment = page.fragment!!
        val canvas = AppStart.views(page.window.decorView).filterIsInstance<PhotoFixView>().first()
        fun picture(): Bitmap = fragment.captureCanvasBitmap().copy(Bitmap.Config.ARGB_8888, false)
        fun open(title: Int, index: Int): BaseImageFixController {
            FixPage.tapListed(page, page.getString(title), index)
            return canvas.currentController!!.also { AppStart.settle() }
        }
        /** The tool's submit changes the page's picture: what it shows after. */
        fun submitted(tool: BaseImageFixController): Bitmap {
            tool.tryUnlock()
            AppStart.settle()
            assertTrue(AppStart.settleUntil { fragment.isMainMenu() })
            return picture()
        }

        // Masks (the row's tenth tool): the server's "Dots" class lists its mask; a tap on its cell (a real touch: the
        // cell takes taps through its pointer input) loads it over the picture, and the tool's submit draws it in.
        val masks = open(R.string.imagefix_main_mask, 9) as MaskViewModel
        AppStart.layOut(page)
        val cell = AppStart.nodes(page).first { n ->
            n.config.contains(SemanticsProperties.IsContainer) && n.parent?.config?.contains(SemanticsProperties.VerticalScrollAxisRange) == true
        }.boundsInWindow.center
        val t0 = SystemClock.uptimeMillis()
        page.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, cell.x, cell.y, 0))
        page.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 50, MotionEvent.ACTION_UP, cell.x, cell.y, 0))
        assertTrue(AppStart.settleUntil { masks.currentMaskValue != null })
        val plain = picture()
        val masked = submitted(masks)
        assertTrue((0 until 320 step 2).sumOf { x -> (0 until 240 step 2).count { y -> plain.getPixel(x, y) != masked.getPixel(x, y) } } > 1000)

        // Background (the seventh tool): its proportion "1:1" puts the picture on a square of the palette's first
        // colour (white); the picture keeps the middle.
        val background = open(R.string.imagefix_main_background, 6) as BackgroundController
        FixPage.tapListed(page, page.getString(R.string.imagefix_bg_proportion), 1)
        FixPage.tapListed(page, "1:1", 1)
        val square = submitted(background)
        assertEquals(320, square.height)
        assertEquals(Color.WHITE, square.getPixel(160, 10))
        assertEquals(masked.getPixel(40, 120), square.getPixel(40, 160))

        // Colour (the last tool): "Colour down", then a stroke across the picture's middle takes colour out along it;
        // the submit keeps it.
        fun spread(c: Int) = maxOf(Color.red(c), Color.green(c), Color.blue(c)) - minOf(Color.red(c), Color.green(c), Color.blue(c))
        val colour = open(R.string.imagefix_main_color, 15) as ColorAdjustFragment
        FixPage.tapListed(page, page.getString(R.string.imagefix_color_down), 1)
        val shown = colour.getImageFixContent().getMappedRect()
        val s0 = SystemClock.uptimeMillis()
        fun at(action: Int, x: Float, step: Long) = canvas.dispatchTouchEvent(
            MotionEvent.obtain(s0, s0 + step * 16, action, shown.left + x * shown.width(), shown.centerY(), 0))
        at(MotionEvent.ACTION_DOWN, 0.05f, 0)
        for (i in 1..18) at(MotionEvent.ACTION_MOVE, 0.05f + i * 0.05f, i.toLong())
        at(MotionEvent.ACTION_UP, 0.95f, 19)
        AppStart.settle()
        val grey = submitted(colour)
        assertTrue(spread(grey.getPixel(280, 160)) < spread(square.getPixel(280, 160)) - 20)
    }
}
