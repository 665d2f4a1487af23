package com.ralbenex.newphotofix

import android.Manifest
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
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
import unnamed.AdjustController
import unnamed.OptimizationScene
import unnamed.PrivacyStore
import android.graphics.Bitmap
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHSLFilter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import unnamed.GpuFilterPipeline
import unnamed.FilterHost
import unnamed.ImageWrapper

/** A GPUImage effect photo fix offers: adjust's HSL. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [TestPicture.ShadowOsDup::class])
class FixGpuFxJobsTest {

    @After
    fun framesRunAgain() = ShadowChoreographer.setPaused(false)

    /** A member (the test's own call, as for adjust) turns HSL's orange hue: the orange half turns, the blue half stays. */
    @Test
    fun hslHueTurnsTheChosenColour() {
        ShadowChoreographer.setPaused(true)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val main = AppStart.toMainScreen()
        PrivacyStore.token = "member"
        MMKV.mmkvWithID("account_data_meter").encode("perMem", true)
        // A drawn face (ovals) whose eyes the face detector finds, red pupils at x 130 and 189.
        val page = FixPage.open(main, AppStart.putPicture("fix.png", 320, 240) {
            fun oval(x: Float, y: Float, rx: Float, ry: Float, c: Long) =
                drawOval(x - rx, y - ry, x + rx, y + ry, Paint().apply { color = c.toInt(); isAntiAlias = true })
            oval(160f, 105f, 89f, 116f, 0xFF28190F); oval(160f, 131f, 78f, 104f, 0xFFEBC3A5)
            for (x in listOf(130f, 189f)) {
                oval(x, 98f, 18f, 2f, 0xFF321E14); oval(x, 111f, 13f, 11f, 0xFFC1C1C1)
                oval(x, 111f, 5f, 5f, 0xFF5A321E); oval(x, 111f, 3f, 3f, 0xFFD21E1E)
            }
            oval(160f, 151f, 10f, 5f, 0xFFBE8C73); oval(160f, 185f, 26f, 7f, 0xFFA0323C)
        }, 320)
        val canvas = AppStart.views(page.window.decorView).filterIsInstance<PhotoFixView>().first()
        val drawn = page.fragment!!.captureCanvasBitmap()

        // One-tap optimise (the eighth tool), "Red eyes", the top bar's submit (its last button): the pupils lose their red.
        FixPage.tapListed(page, page.getString(R.string.imagefix_main_optimization), 7)
        val optimise = canvas.currentController as OptimizationScene
        FixPage.tapListed(page, page.getString(R.string.imagefix_looks_red_eyes), 2)
        assertEquals(2, optimise.getCurrentType())
        // The face is searched on the render's thread and takes a while: wait for the preview to show it, as its user would.
        assertTrue(AppStart.settleUntil { Color.red(page.fragment!!.captureCanvasBitmap().getPixel(130, 111)) < 150 })
        AppStart.layOut(page)
        AppStart.views(page.findViewById<View>(R.id.cv_top_function)).filterIsInstance<RootForTest>().single().semanticsOwner
            .getAllSemanticsNodes(true).filter { it.config.contains(SemanticsActions.OnClick) }
            .maxBy { it.boundsInRoot.right }.config[SemanticsActions.OnClick].action!!.invoke()
        AppStart.settle()
        val start = page.fragment!!.captureCanvasBitmap()
        for (x in listOf(130, 189)) assertTrue(Color.red(start.getPixel(x, 111)) < Color.red(drawn.getPixel(x, 111)) - 60)

        // Adjust (third tool), its HSL tab, the orange swatch (second), "Hue" dragged right; the tool's submit.
        FixPage.tapListed(page, page.getString(R.string.imagefix_main_adjust), 2)
        val tool = canvas.currentController as AdjustController
        FixPage.tapListed(page, page.getString(R.string.imagefix_adjust_hsl), 5)
        AppStart.layOut(page)
        val side = 25 * page.resources.displayMetrics.density
        AppStart.nodes(page).filter { it.config.contains(SemanticsActions.OnClick) && Math.abs(it.boundsInWindow.width - side) < 2 }
            .sortedBy { it.boundsInWindow.left }[1].config[SemanticsActions.OnClick].action!!.invoke()
        AppStart.settle()
        AppStart.layOut(page)
        val label = AppStart.nodes(page).first { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == page.getString(R.string.imagefix_adjust_hue) } == true }
        val width = page.window.decorView.width
        val y = label.boundsInWindow.bottom + 12 * page.resources.displayMetrics.density
        val t0 = SystemClock.uptimeMillis()
        fun drag(action: Int, dx: Float, step: Long) =
            page.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + step * 16, action, width / 2f + dx, y, 0))
        drag(MotionEvent.ACTION_DOWN, 0f, 0)
        for (i in 1..20) drag(MotionEvent.ACTION_MOVE, i * width / 60f, i.toLong())
        drag(MotionEvent.ACTION_UP, width / 3f, 21)
        AppStart.settle()
        tool.tryUnlock()
        AppStart.settle()
        val turned = page.fragment!!.captureCanvasBitmap()
        fun hue(c: Int) = FloatArray(3).also { Color.colorToHSV(c, it) }[0]
        assertTrue(Math.abs(hue(turned.getPixel(310, 10)) - hue(start.getPixel(310, 10))) > 10)
        assertTrue(start.getPixel(10, 10) == turned.getPixel(10, 10))
    }

    /** HSL values remembered, reset to zero, then put back from what was remembered: the remembered values return. */
    @Test
    fun hslValuesPutBackAfterAResetAreTheRememberedOnes() {
        val hsl = unnamed.HslAdjustFilter()
        hsl.changeHSLValue(1, GPUImageHSLFilter.HSLModificationMode.SATURATION, 0.5f)
        val remembered = mutableMapOf<Int, GPUImageHSLFilter.HSLValue>()
        hsl.rememberCurrentHSLValue(remembered)
        hsl.reset()
        hsl.resetAllToCacheValue(remembered)
        assertEquals(0.5f, hsl.getHSLValue(1, GPUImageHSLFilter.HSLModificationMode.SATURATION), 0f)
    }

    private class Host(val name: String, val detachedFrom: MutableList<String>) : FilterHost<GPUImageFilter> {
        override fun attachFilter(filter: GPUImageFilter) {}
        override fun detachFilter(filter: GPUImageFilter) {
            detachedFrom += name
        }
    }

    /** The filter built for the old host is detached from that host, not from the one replacing it. */
    @Test
    fun replacingTheHostDetachesTheFilterFromTheOldHost() {
        val detachedFrom = mutableListOf<String>()
        val pipeline = GpuFilterPipeline(CoroutineScope(Dispatchers.Unconfined))
        // No GL here: a destroyed helper renders nothing and returns at once.
        pipeline.glHelper.destroy()
        pipeline.attach(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), object : GpuFilterPipeline.FilterCallback {
            override fun buildFilter(host: FilterHost<*>): GPUImageFilter = GPUImageFilter()
            override fun onResult(result: ImageWrapper?) {}
        })
        pipeline.setFilterHost(Host("old", detachedFrom)).startFilterJob()

        pipeline.replaceFilterHost(Host("new", detachedFrom))

        assertEquals(listOf("old"), detachedFrom)
    }
}
