/*
 * Checks the hand-off between the photo-fix page and the one-key cutout page, plus two widgets
 * used there. The first test opens the photo-fix page straight from an intent and has its fragment
 * start the cutout component. It then plays the cutout page by sending a green bitmap through
 * Router under that page's navigator key, and expects the canvas to show it. The palette and
 * reveal-drawable tests run each widget alone, the drawable on a hand-run scheduler. The last test
 * routes a real request to the cutout activity with frames paused and counts the answers its save
 * returns to the caller.
 */
package com.ralbenex.newphotofix

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import com.ralbenex.telsatec.AppStart
import com.ralbenex.telsatec.AppTestRunner
import com.ralbenex.telsatec.TestPicture
import com.tencent.mmkv.MMKV
import com.telsatec.oneclickcutout.OneClickCutoutActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import unnamed.Navigator2
import unnamed.Response2
import unnamed.Router
import android.Manifest
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.telsatec.oneclickcutout.OneClickCutoutViewModel
import java.time.Duration
import kotlinx.coroutines.launch
import org.junit.Assert.assertNotEquals
import org.robolectric.shadows.ShadowChoreographer

/** The photo-fix page hands its picture to the one-key cutout page; OneKeyCutoutListener takes the answer back. Also the cutout page's palette and mirror flip, which need no server. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [TestPicture.ShadowOsDup::class])
class OneKeyCutoutResultTest {

    @Test
    fun theCutoutPagesAnswerReplacesThePicture() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, ImageFixActivity::class.java).putExtra("IMAGE_SOURCE", TestPicture.uri())
        val page = Robolectric.buildActivity(ImageFixActivity::class.java, intent).setup().get()
        // Drains posted work so the fragment exists before the next line reads it with !!.
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = page.fragment!!

        // The three strings are the module, action and parameter key that the cutout handler is
        // routed by.
        fragment.startOtherComponent("OneKeyCutout", "DefaultAction", "ImageParcelableParameter")
        var opened: Intent? = null
        // The result is not asserted here; the !! on the next line fails if nothing was started.
        AppStart.settleUntil { shadowOf(app).nextStartedActivity?.also { opened = it } != null }
        assertEquals(OneClickCutoutActivity::class.java.name, opened!!.component!!.className)
        // The key marks an open call and must be gone once the answer is taken.
        assertTrue(MMKV.defaultMMKV().containsKey("jumpToOtherComponentKey"))

        // The cutout page answers under the call id its intent carries.
        val cutoutPage = Robolectric.buildActivity(Activity::class.java, opened).get()
        val cutout = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
        // The activity is built without setup because only its intent, which carries the call id,
        // is read.
        Router.sendResult(Navigator2.getNavigatorKey(cutoutPage)!!, Response2.success(cutout))

        // Only the centre pixel is checked, so the canvas need not match the 64×48 answer's size.
        assertTrue(AppStart.settleUntil { fragment.captureCanvasBitmap().let { it.getPixel(it.width / 2, it.height / 2) } == Color.GREEN })
        assertFalse(MMKV.defaultMMKV().containsKey("jumpToOtherComponentKey"))
    }

    /** A palette page drops its selection ring when the selection moves to a colour it does not show. */
    @Test
    fun aPalettePageRedrawsWhenItsSelectedColourMovesAway() {
        val palette = com.ralbenex.commont.widget.colorpicker.widget.ColorListView(RuntimeEnvironment.getApplication())
        palette.colors = listOf(android.graphics.Color.RED, android.graphics.Color.GREEN)
        palette.measure(android.view.View.MeasureSpec.makeMeasureSpec(500, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(200, android.view.View.MeasureSpec.EXACTLY))
        palette.layout(0, 0, 500, 200)
        palette.setSelectColor(android.graphics.Color.RED)
        // Cleared after selecting RED (a shown colour), so the assertion sees only the move to
        // BLUE, which the palette does not list.
        shadowOf(palette).clearWasInvalidated()
        palette.setSelectColor(android.graphics.Color.BLUE)
        assertTrue(shadowOf(palette).wasInvalidated())
    }

    /** The subject's mirror flip turns over several frames rather than jumping to its end. */
    @Test
    fun theMirrorFlipTurnsOverSeveralFrames() {
        val ticks = ArrayList<Runnable>()
        // Scheduled runnables pile up in ticks instead of running, so the test decides when each
        // frame happens.
        val flip = unnamed.CircularRevealDrawable(RuntimeEnvironment.getApplication(), object : unnamed.Scheduler {
            override fun schedule(runnable: Runnable, delayMillis: Long) { ticks += runnable }
            override fun cancel(runnable: Runnable) { ticks -= runnable }
            override fun invalidate() {}
        })
        flip.startAnimation()
        // The first frame and the one it posts, both a few milliseconds into the flip.
        repeat(2) { ticks.removeAt(0).run() }
        // Still running after two frames means the flip did not finish in its first step.
        assertTrue(flip.running)
    }

    /** The cutout page's save hands the routed caller the rendered cutout, once, and not the picture the caller gave. */
    @Test
    @Config(shadows = [TestPicture.ShadowOsSeek::class])
    fun theSaveAnswersTheCallerWithTheRenderedCutout() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        app.grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val picture = AppStart.putPicture("subject.png", 320, 240)
        val answers = mutableListOf<Any?>()
        // Router needs the application and the handler before navigate can resolve module
        // "OneKeyCutout".
        Router.setApplication(RuntimeEnvironment.getApplication())
        Router.addHandler(unnamed.OneKeyCutoutHandler())
        Router.builder().module("OneKeyCutout").action("DefaultAction").param("ImageParcelableParameter", picture).build()
            .navigate(unnamed.ResultCallback2 { _, response -> answers += response.map?.get(Response2.ROUTING_NULL_KEY) })
        // Peek leaves the intent in place for nextStartedActivity below.
        assertTrue(AppStart.settleUntil { app.peekNextStartedActivity()?.component?.className == OneClickCutoutActivity::class.java.name })
        // With frames paused, animations advance only as step moves the looper clock.
        ShadowChoreographer.setPaused(true)
        val page = Robolectric.buildActivity(OneClickCutoutActivity::class.java, app.nextStartedActivity).setup().get()
        val cutout = ViewModelProvider(page)[OneClickCutoutViewModel::class.java]
        // Each step moves the main looper 100 ms, lays the page out, and sleeps 30 ms of real time
        // for work off the main thread.
        fun step(times: Int) = repeat(times) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            AppStart.layOut(page)
            Thread.sleep(30)
        }
        // At most 200 checks with one step between failed ones; true at the first success.
        fun waitFor(done: () -> Boolean) = (0 until 200).any { done().also { if (!it) step(1) } }
        assertTrue(waitFor { cutout.engine.getSourceBitmap() != null })
        step(50)
        page.lifecycleScope.launch { cutout.binder.submit() }
        assertTrue(waitFor { answers.isNotEmpty() })
        // Ten more steps give a second answer time to arrive, so the size check below proves only
        // one came.
        step(10)
        ShadowChoreographer.setPaused(false)
        assertEquals(1, answers.size)
        // The answer is compared with the source picture's Uri handed to the router.
        assertNotEquals(picture, answers[0])
    }
}
