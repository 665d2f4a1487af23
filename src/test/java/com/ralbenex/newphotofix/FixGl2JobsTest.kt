package com.ralbenex.newphotofix

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.node.RootForTest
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
import unnamed.FocusPhotoFixFragment
import unnamed.OptimizationScene
import unnamed.PrivacyStore
import unnamed.ToneCurveController2

/** Photo fix's tone curve, one-tap optimise and background blur, in turn on one page opened from the started app. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [TestPicture.ShadowOsDup::class])
class FixGl2JobsTest {

    @After
    fun framesRunAgain() = ShadowChoreographer.setPaused(false)

    /** A member (the test's own call, as for adjust) uses each tool's controls and the top bar's submit: the picture changes. */
    @Test
    fun curveOptimiseAndBlurChangeThePicture() {
        // The page runs endless animations: frames only as the test's clock moves.
        ShadowChoreographer.setPaused(true)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val main = AppStart.toMainScreen()
        PrivacyStore.token = "member"
        MMKV.mmkvWithID("account_data_meter").encode("perMem", true)
        val page = FixPage.open(main, AppStart.putPicture("fix.png", 320, 240), 320)
        val canvas = AppStart.views(page.window.decorView).filterIsInstance<PhotoFixView>().first()
        fun picture(): Bitmap = page.fragment!!.captureCanvasBitmap()
        fun light(c: Int) = Color.red(c) + Color.green(c) + Color.blue(c)
        fun drag(view: View, x0: Float, y0: Float, x1: Float, y1: Float) {
            val t0 = SystemClock.uptimeMillis()
            fun at(action: Int, i: Int) = view.dispatchTouchEvent(
                MotionEvent.obtain(t0, t0 + i * 16, action, x0 + (x1 - x0) * i / 12, y0 + (y1 - y0) * i / 12, 0))
            at(MotionEvent.ACTION_DOWN, 0)
            for (i in 1..12) at(MotionEvent.ACTION_MOVE, i)
            at(MotionEvent.ACTION_UP, 12)
            AppStart.settle()
        }
        fun node(text: String) = AppStart.nodes(page).first { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
        // The top bar's submit: its last button.
        fun submit() {
            AppStart.layOut(page)
            val bar = AppStart.views(page.findViewById<View>(R.id.cv_top_function)).filterIsInstance<RootForTest>().single()
            bar.semanticsOwner.getAllSemanticsNodes(true).filter { it.config.contains(SemanticsActions.OnClick) }
                .maxBy { it.boundsInRoot.right }.config[SemanticsActions.OnClick].action!!.invoke()
            AppStart.settle()
        }
        val start = picture()

        // Tone curve (the fourth tool): the overall curve's middle dragged up, then submit: both halves are brighter.
        FixPage.tapListed(page, page.getString(R.string.imagefix_main_curve), 3)
        val curve = canvas.currentController as ToneCurveController2
        AppStart.layOut(page)
        val buttons = AppStart.nodes(page).first { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("imagefix_tone_delete") == true }
        val panel = AppStart.nodes(page).filter { it.boundsInWindow.top >= buttons.boundsInWindow.bottom && it.boundsInWindow.height > 100 }
            .minBy { it.boundsInWindow.height }.boundsInWindow
        drag(page.window.decorView, panel.center.x, panel.center.y, panel.center.x, panel.top + panel.height * 0.3f)
        assertTrue(curve.curveParams!!.rgb.size == 3)
        submit()
        val curved = picture()
        assertTrue(light(curved.getPixel(80, 120)) > light(start.getPixel(80, 120)) + 30)
        assertTrue(light(curved.getPixel(240, 120)) > light(start.getPixel(240, 120)) + 30)

        // One-tap optimise (the eighth tool): the "Night" preset (contrast, dark areas lifted), then submit.
        FixPage.tapListed(page, page.getString(R.string.imagefix_main_optimization), 7)
        val optimise = canvas.currentController as OptimizationScene
        FixPage.tapListed(page, page.getString(R.string.imagefix_looks_night), 2)
        assertEquals(3, optimise.getCurrentType())
        submit()
        val optimised = picture()
        assertTrue(Math.abs(light(optimised.getPixel(80, 120)) - light(curved.getPixel(80, 120))) > 30)

        // Background blur (the thirteenth tool), free brush: strength and size dragged up, a stroke across the middle, then
        // submit: the line between the halves is soft along the stroke and sharp above it.
        FixPage.tapListed(page, page.getString(R.string.imagefix_main_focus), 12)
        val blur = canvas.currentController as FocusPhotoFixFragment
        // A slider, by its label: dragged along its track to the right end; the value it then shows.
        fun slideUp(label: Int): List<String> {
            AppStart.layOut(page)
            val at = node(page.getString(label)).boundsInWindow
            val track = at.bottom + 12 * page.resources.displayMetrics.density
            drag(page.window.decorView, at.left + 20, track, page.window.decorView.width - 90f, track)
            AppStart.layOut(page)
            return node(page.getString(label)).parent!!.children.mapNotNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.joinToString() }
        }
        assertEquals(listOf(page.getString(R.string.imagefix_normal_strength), "100"), slideUp(R.string.imagefix_normal_strength))
        assertEquals(listOf(page.getString(R.string.imagefix_normal_size), "100"), slideUp(R.string.imagefix_normal_size))
        val shown = blur.getImageFixContent().getMappedRect()
        drag(canvas, shown.left + shown.width() * 0.05f, shown.centerY(), shown.left + shown.width() * 0.95f, shown.centerY())
        submit()
        val blurred = picture()
        fun edge(b: Bitmap, y: Int) = Math.abs(light(b.getPixel(157, y)) - light(b.getPixel(163, y)))
        assertTrue(edge(blurred, 120) < edge(optimised, 120) / 2)
        assertEquals(optimised.getPixel(157, 10), blurred.getPixel(157, 10))
    }
}
