package com.ralbenex.bodybeautify

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ralbenex.commont.render.view.ProxyView
import com.ralbenex.telsatec.AppStart
import com.ralbenex.telsatec.AppTestRunner
import com.ralbenex.telsatec.R
import com.ralbenex.telsatec.TestPicture
import com.ralbenex.telsatec.adapter.FunctionAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import unnamed.FunctionBean

/** The body page's tools that read MediaPipe's face mesh (its stand-in lays the canonical face into the face OpenCV finds). */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [TestPicture.ShadowOsDup::class])
class FaceMeshJobsTest {

    @Test
    fun faceAdjustmentWarpsTheDrawnFaceMakeupFindsItAndSkinToneRecoloursIt() {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        AppStart.putPicture(width = 192, height = 256) { drawFace(96f, 128f, 58f) }
        val page = openBodyPage(AppStart.toMainScreen())
        val original = page.picture()
        fun submit() {
            page.findViewById<View>(com.ralbenex.body.R.id.iv_submit).performClick()
            assertTrue(AppStart.settleUntil { page.canvas().proxy is unnamed.OrgDrawProxyView })
        }

        // Face adjustment (16): the face mesh gives it the face, which its selector lists; its level slider (the first
        // parameter, smaller head), then the submit warps the face by the face-warp mappings; the far ground stays.
        page.openTool(16)
        val adjustment = page.canvas().proxy as unnamed.FaceAdjustmentController
        assertTrue(AppStart.settleUntil { adjustment.currentState?.getItems()?.size == 1 })
        dragSlider(page, page.getString(com.ralbenex.commont.R.string.level))
        submit()
        val warped = page.picture()
        assertTrue((40 until 152).any { x -> (50 until 210).any { y -> original.getPixel(x, y) != warped.getPixel(x, y) } })
        assertEquals(original.getPixel(8, 8), warped.getPixel(8, 8))

        // Makeup (14): it finds the face, so it stays open (no face closes it); a lipstick, then the submit.
        page.openTool(14)
        AppStart.settle(5)
        assertTrue(page.canvas().proxy is com.ralbenex.bodybeautify.controller.makeup.MakeupController)
        page.tapText("Signature red")
        submit()

        // Skin tone (15), a tone from its list (from its manual brush, if it opens there, cancel goes back to the list):
        // the submit recolours the face; the skin mask keeps the blue ground as it was.
        page.openTool(15)
        if (!page.hasText("Ivory peach")) {
            page.findViewById<View>(com.ralbenex.body.R.id.iv_cancel).performClick()
            AppStart.settle(3)
        }
        page.tapText("Ivory peach")
        submit()
        val toned = page.picture()
        assertNotEquals(original.getPixel(96, 150), toned.getPixel(96, 150))
        assertEquals(original.getPixel(8, 8), toned.getPixel(8, 8))
    }

    /**
     * Remodelling (2), one-key beauty (5) and wrinkle removal (6) from the tool list show their panels and give
     * nothing without FaceUnity; the acne tool's manual brush (7) over a spot erases it.
     */
    @Test
    fun remodellingOneKeyBeautyAndWrinklesOpenFromTheListAndTheAcneBrushErasesASpot() {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        AppStart.putPicture(width = 192, height = 256) {
            drawFace(96f, 128f, 58f)
            drawCircle(120f, 150f, 4f, Paint().apply { color = 0xFF502818.toInt() })
        }
        val page = openBodyPage(AppStart.toMainScreen())
        val spot = page.picture().getPixel(120, 150)
        fun close(button: Int) {
            page.findViewById<View>(button).performClick()
            assertTrue(AppStart.settleUntil { page.canvas().proxy is unnamed.OrgDrawProxyView })
        }

        // Remodelling lists its parts and their shapes (its faces come from FaceUnity's renderer, which refuses).
        page.openTool(2)
        assertTrue(page.canvas().proxy is com.ralbenex.bodybeautify.controller.facialremodeling.FacialRemodelingController)
        assertTrue(page.hasText("Eyes") && page.hasText("Slim face"))
        close(com.ralbenex.body.R.id.iv_cancel)
        // One-key beauty: a style shows its groups (their settings reach only FaceUnity's FaceBeautyFilter).
        page.openTool(5)
        page.tapText("Natural")
        assertTrue(page.hasText("Smoothing"))
        close(com.ralbenex.body.R.id.iv_cancel)
        // Wrinkle removal: its size slider; a stroke over the spot, kept, leaves it (FaceBeautyFilter2 passes through).
        page.openTool(6)
        assertTrue(page.hasText(page.getString(com.ralbenex.body.R.string.size)))
        page.stroke(120f, 150f)
        AppStart.settle(5)
        close(com.ralbenex.body.R.id.iv_submit)
        assertEquals(spot, page.picture().getPixel(120, 150))

        // Acne removal's manual brush over the spot fills it from round about; the submit keeps it.
        page.openTool(7)
        page.tapText("Manual")
        page.stroke(120f, 150f)
        val acne = page.canvas().proxy as com.ralbenex.bodybeautify.controller.eliminateacne.EliminateAcneComposeController
        assertTrue(AppStart.settleUntil { acne.getCurrentSession()!!.hasPendingChanges() })
        close(com.ralbenex.body.R.id.iv_submit)
        assertNotEquals(spot, page.picture().getPixel(120, 150))
    }

    /** The function list's body reshape, the picker's first picture, the page's tool closed: the picture shows. */
    private fun openBodyPage(main: android.app.Activity): FragmentActivity {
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
        return page
    }

    /** A short drag over the picture's point ([x], [y]), in the canvas's coordinates. */
    private fun FragmentActivity.stroke(x: Float, y: Float) {
        val view = canvas()
        val at = floatArrayOf(x, y).also { (view.proxy as unnamed.BaseBeautifyFragment<*, *>).proxy.getDrawMatrix().mapPoints(it) }
        val start = android.os.SystemClock.uptimeMillis()
        fun touch(action: Int, i: Int) = view.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + i * 16L, action, at[0] - 6 + i * 3, at[1], 0))
        touch(android.view.MotionEvent.ACTION_DOWN, 0)
        for (i in 1..4) touch(android.view.MotionEvent.ACTION_MOVE, i)
        touch(android.view.MotionEvent.ACTION_UP, 4)
    }

    private fun FragmentActivity.hasText(text: String): Boolean {
        AppStart.layOut(this)
        return AppStart.nodes(this).any { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
    }

    private fun FragmentActivity.tapText(text: String) {
        AppStart.layOut(this)
        var node = AppStart.nodes(this).firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
        while (node != null && !node.config.contains(SemanticsActions.OnClick)) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        AppStart.settle(5)
    }

    /** Drags the slider under the label [text] from the panel's middle to the right. */
    private fun dragSlider(page: FragmentActivity, text: String) {
        AppStart.layOut(page)
        val root = page.window.decorView.let { AppStart.views(it) }.filterIsInstance<androidx.compose.ui.node.RootForTest>()
            .first { r -> r.semanticsOwner.getAllSemanticsNodes(true).any { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == text } == true } }
        val label = root.semanticsOwner.getAllSemanticsNodes(true)
            .first { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == text } == true }.boundsInWindow
        val density = page.resources.displayMetrics.density
        val x0 = (root as View).width / 2f
        val y = label.bottom + 14 * density
        val start = android.os.SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float, step: Long) = page.window.decorView.dispatchTouchEvent(
            android.view.MotionEvent.obtain(start, start + step * 16, action, x, y, 0))
        touch(android.view.MotionEvent.ACTION_DOWN, x0, 0)
        for (i in 1..10) { touch(android.view.MotionEvent.ACTION_MOVE, x0 + i * 6 * density, i.toLong()); AppStart.idle() }
        touch(android.view.MotionEvent.ACTION_UP, x0 + 60 * density, 11)
        AppStart.settle(5)
    }

    /** A face OpenCV's frontal cascade finds: a light oval on a dark ground, brows, eyes, nose and mouth. */
    private fun android.graphics.Canvas.drawFace(cx: Float, cy: Float, s: Float) {
        fun oval(x: Float, y: Float, rx: Float, ry: Float, color: Int) = drawOval(RectF(x - rx, y - ry, x + rx, y + ry), Paint().apply { this.color = color; isAntiAlias = true })
        drawColor(0xFF336699.toInt())
        oval(cx, cy, s * 0.8f, s * 1.05f, 0xFFE6B496.toInt())
        for (side in listOf(-1, 1)) {
            drawRect(cx + side * s * 0.35f - s * 0.2f, cy - s * 0.45f, cx + side * s * 0.35f + s * 0.2f, cy - s * 0.37f, Paint().apply { color = 0xFF3C3228.toInt() })
            oval(cx + side * s * 0.35f, cy - s * 0.22f, s * 0.16f, s * 0.09f, 0xFF282828.toInt())
        }
        oval(cx, cy + s * 0.2f, s * 0.12f, s * 0.06f, 0xFFAA7864.toInt())
        oval(cx, cy + s * 0.55f, s * 0.3f, s * 0.08f, 0xFFAA3C3C.toInt())
    }

    private fun FragmentActivity.openTool(type: Int) {
        val fragment = supportFragmentManager.fragments.filterIsInstance<BodyBeautifyFragment>().single()
        val tools = AppStart.views(window.decorView).filterIsInstance<RecyclerView>().first { it.isShown && it.adapter!!.itemCount == 18 }
        val at = fragment.requireBinding().controllerList.dataHelper!!.dataList.indexOfFirst { (it as? unnamed.BodyTagController)?.type == type }
        tools.scrollToPosition(at)
        AppStart.idle()
        tools.findViewHolderForAdapterPosition(at)!!.itemView.performClick()
        AppStart.settle(3)
    }

    private fun FragmentActivity.picture(): Bitmap =
        unnamed.CacheBitmapResolver.toBitmap((canvas().proxy as unnamed.OrgDrawProxyView).getCurrentDrawable()!!)!!.copy(Bitmap.Config.ARGB_8888, false)

    private fun FragmentActivity.canvas() = AppStart.views(window.decorView).filterIsInstance<ProxyView>().first()
}
