package com.ralbenex.bodybeautify

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ralbenex.commont.render.view.ProxyView
import com.ralbenex.commont.widget.colorpicker.widget.PickColorPenHandlerImpl
import com.ralbenex.telsatec.AppStart
import com.ralbenex.telsatec.AppTestRunner
import com.ralbenex.telsatec.R
import com.ralbenex.telsatec.TestPicture
import com.ralbenex.telsatec.adapter.FunctionAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import unnamed.FunctionBean

/** The body page's GL-backed tools from the started app, on the GPU stand-in, and the thin face's mesh. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [TestPicture.ShadowOsDup::class])
class BodyGpuJobsTest {

    /** A10: a whiten-fix stroke lightens the picture under it (the whiten filter renders offscreen); then thin face warps it, plump enlarges it, thin body slims it. */
    @Test
    fun whitenFixLightensThinFaceWarpsPlumpEnlargesAndThinBodySlimsThePicture() {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        // A light figure down the middle, for the body tools.
        AppStart.putPicture(width = 96, height = 128) { drawRect(30f, 0f, 66f, 128f, android.graphics.Paint().apply { color = -1 }) }
        val main = AppStart.toMainScreen()
        val list = main.findViewById<RecyclerView>(R.id.function_list)
        val functions = list.adapter as FunctionAdapter
        val at = (0 until functions.itemCount).first { (functions.getItem(it) as FunctionBean).functionKey == FunctionAdapter.FunctionIdDef.BEAUTIFY_BODY }
        list.scrollToPosition(at)
        AppStart.idle()
        list.findViewHolderForAdapterPosition(at)!!.itemView.performClick()
        AppStart.idle()
        val page = Robolectric.buildActivity(BodyBeautifyActivity::class.java, AppStart.pickFirstPicture(main)).setup().get()
        assertTrue(AppStart.settleUntil { page.canvas().proxy is unnamed.ReshapeComposeController })
        page.findViewById<View>(com.ralbenex.body.R.id.iv_cancel).performClick()
        AppStart.settle(3)
        val original = page.picture()

        page.openTool(9)
        AppStart.settle(5)
        page.stroke()
        AppStart.settle(5)
        page.findViewById<View>(com.ralbenex.body.R.id.iv_submit).performClick()
        assertTrue(AppStart.settleUntil { page.canvas().proxy is unnamed.OrgDrawProxyView })
        val whitened = page.picture()
        val y = whitened.height / 2
        assertTrue((0 until whitened.width).any { brightness(whitened.getPixel(it, y)) > brightness(original.getPixel(it, y)) })
        // The top row is all but untouched (at most the soft brush edge's few levels: with the panel open the picture's
        // area is shorter, so the brush spans more of the picture).
        assertTrue((0 until whitened.width).none { Math.abs(brightness(whitened.getPixel(it, 2)) - brightness(original.getPixel(it, 2))) > 6 })

        // Thin face and body (1), its default push: a drag across the middle warps the picture (a mesh drawn on the
        // CPU, no GL); the submit keeps it. Its panel's animations run without end: from here frames come with the clock.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true)
        page.openTool(1)
        AppStart.settle(5)
        page.stroke()
        AppStart.settle(5)
        page.findViewById<View>(com.ralbenex.body.R.id.iv_submit).performClick()
        assertTrue(AppStart.settleUntil { page.canvas().proxy is unnamed.OrgDrawProxyView })
        val warped = page.picture()
        assertTrue((0 until warped.width).any { warped.getPixel(it, y) != whitened.getPixel(it, y) })

        // Plump (4): its two discs, at the sliders' defaults, enlarge and lighten the picture around the middle (the
        // routine of bgutils, stood in by ShadowJniUtils); the submit keeps it.
        page.openTool(4)
        AppStart.settle(5)
        page.findViewById<View>(com.ralbenex.body.R.id.iv_submit).performClick()
        assertTrue(AppStart.settleUntil { page.canvas().proxy is unnamed.OrgDrawProxyView })
        val plumped = page.picture()
        assertTrue((0 until plumped.width).any { brightness(plumped.getPixel(it, y)) > brightness(warped.getPixel(it, y)) })

        // Thin body (12): its box, at the default strength, pulls the figure in (the GLES library's Slim, stood in);
        // on the middle row the light figure is narrower.
        page.openTool(12)
        AppStart.settle(5)
        page.findViewById<View>(com.ralbenex.body.R.id.iv_submit).performClick()
        assertTrue(AppStart.settleUntil { page.canvas().proxy is unnamed.OrgDrawProxyView })
        fun figure(picture: Bitmap) = (0 until picture.width).count { brightness(picture.getPixel(it, y)) > 700 }
        val slimmed = page.picture()
        assertTrue("${figure(slimmed)} < ${figure(plumped)}", figure(slimmed) < figure(plumped))
    }

    /** Closing the eyedropper cancels every pick still waiting on it. */
    @Test
    fun eyedropperClosingCancelsEveryWaitingPick() {
        val pen = PickColorPenHandlerImpl()
        val picks = List(2) { CoroutineScope(Dispatchers.Main).async { pen.pickColor(null) } }
        AppStart.idle()
        pen.cancelAll()
        AppStart.idle()
        assertTrue(picks.all { it.isCancelled })
    }

    private fun brightness(p: Int) = (p shr 16 and 255) + (p shr 8 and 255) + (p and 255)

    private fun FragmentActivity.openTool(type: Int) {
        val fragment = supportFragmentManager.fragments.filterIsInstance<BodyBeautifyFragment>().single()
        val tools = AppStart.views(window.decorView).filterIsInstance<RecyclerView>().first { it.isShown && it.adapter!!.itemCount == 18 }
        val at = fragment.requireBinding().controllerList.dataHelper!!.dataList.indexOfFirst { (it as? unnamed.BodyTagController)?.type == type }
        tools.scrollToPosition(at)
        AppStart.idle()
        tools.findViewHolderForAdapterPosition(at)!!.itemView.performClick()
        AppStart.settle(3)
        // Once the tool's bars have swapped in and its picture has moved to its place (ProxyAnimController).
        assertTrue(AppStart.settleUntil { (canvas().proxy as? unnamed.ProxyAnimController<*, *>)?.isAnimating() == false })
    }

    /** A drag across the canvas's middle, in ten moves. */
    private fun Activity.stroke() {
        val view = canvas()
        val y = view.height / 2f
        val start = SystemClock.uptimeMillis()
        fun touch(action: Int, i: Int) = view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 16L, action, view.width * (0.2f + i * 0.06f), y, 0))
        touch(MotionEvent.ACTION_DOWN, 0)
        for (i in 1..10) touch(MotionEvent.ACTION_MOVE, i)
        touch(MotionEvent.ACTION_UP, 10)
    }

    private fun Activity.picture(): Bitmap =
        unnamed.CacheBitmapResolver.toBitmap((canvas().proxy as unnamed.OrgDrawProxyView).getCurrentDrawable()!!)!!.copy(Bitmap.Config.ARGB_8888, false)

    private fun Activity.canvas() = AppStart.views(window.decorView).filterIsInstance<ProxyView>().first()
}
