package com.ralbenex.photoeraser

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ralbenex.commont.adapter.navigation.ControllerNavigationView
import com.ralbenex.commont.render.view.ProxyView
import com.ralbenex.telsatec.AppStart
import com.ralbenex.telsatec.R as AppR
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// The photo eraser's page as its tests use it: opened from the home, a tool of its bar, strokes on its canvas.

/** Home → the eraser's featured image → the system picker answers with a picture of the media store. */
internal fun eraserFromHome(stored: android.net.Uri = AppStart.putPicture(width = 96, height = 96)): Activity {
    shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
    val main = AppStart.toMainScreen()
    main.findViewById<View>(AppR.id.iv_function_photo_eraser).performClick()
    AppStart.idle()
    val page = Robolectric.buildActivity(PhotoEraserActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    AppStart.idle()
    AppStart.answerSystemPicker(page, stored)
    assertTrue(settle { page.canvas().proxy is unnamed.OrgDrawProxyView })
    return page
}

/** Taps the tool of [type] in the page's tool bar; answers the tool once it holds the canvas and shows. */
internal fun Activity.openTool(type: Int): unnamed.BaseBindingFragment<*> {
    val tools = AppStart.views(findViewById(android.R.id.content)).filterIsInstance<ControllerNavigationView>().first()
        .let { AppStart.views(it) }.filterIsInstance<RecyclerView>().first()
    tapItem(tools) { (it as unnamed.PhotoEraserController).type == type }
    // Once the tool's bars have swapped in and its picture has moved to its place (ProxyAnimController).
    assertTrue(settle { (canvas().proxy as? unnamed.BaseBindingFragment<*>)?.isAnimating() == false })
    return canvas().proxy as unnamed.BaseBindingFragment<*>
}

/** Scrolls [list] to its first item that [which] takes and taps it. */
internal fun tapItem(list: RecyclerView, which: (Any?) -> Boolean) {
    val at = (list.adapter as BaseQuickAdapter<*, *>).data.indexOfFirst(which)
    assertTrue(settle {
        (list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(at, 0)
        list.requestLayout()
        AppStart.idle()
        list.findViewHolderForAdapterPosition(at) != null
    })
    list.findViewHolderForAdapterPosition(at)!!.itemView.performClick()
}

/** The head's confirm; answers the picture once the page's canvas is back with the engine and its bars are back. */
internal fun Activity.confirm(tool: unnamed.BaseBindingFragment<*>): Bitmap {
    AppStart.idle()
    findViewById<View>(R.id.iv_submit).performClick()
    assertTrue(settle { canvas().proxy is unnamed.OrgDrawProxyView && !tool.isAnimating() })
    return picture(tool)
}

/** A drag on [view] from ([x0], [y0]) to ([x1], [y1]) in its own points, in ten moves. */
internal fun drag(view: View, x0: Float, y0: Float, x1: Float, y1: Float) {
    val start = SystemClock.uptimeMillis()
    fun touch(action: Int, i: Int) = view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 16L, action,
        x0 + i * (x1 - x0) / 10, y0 + i * (y1 - y0) / 10, 0))
    touch(MotionEvent.ACTION_DOWN, 0)
    for (i in 1..10) touch(MotionEvent.ACTION_MOVE, i)
    touch(MotionEvent.ACTION_UP, 10)
}

/** Two fingers on the canvas's centre, side by side, going from [from] to [to] points apart in five moves. */
internal fun Activity.pinch(from: Float, to: Float) {
    val view = canvas()
    val start = SystemClock.uptimeMillis()
    fun touch(action: Int, fingers: Int, gap: Float, i: Int) {
        val ids = Array(fingers) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val at = Array(fingers) { MotionEvent.PointerCoords().apply { x = view.width / 2f + (it - 0.5f) * gap; y = view.height / 2f } }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 16L, action, fingers, ids, at, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }
    val second = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
    touch(MotionEvent.ACTION_DOWN, 1, from, 0)
    touch(MotionEvent.ACTION_POINTER_DOWN or second, 2, from, 1)
    for (i in 1..5) touch(MotionEvent.ACTION_MOVE, 2, from + i * (to - from) / 5, i + 1)
    touch(MotionEvent.ACTION_POINTER_UP or second, 2, to, 7)
    touch(MotionEvent.ACTION_UP, 1, to, 8)
}

/** A stroke across the canvas (shares of its width and height), by default across the picture's middle. */
internal fun Activity.stroke(x0: Float = 0.3f, y0: Float = 0.5f, x1: Float = 0.7f, y1: Float = 0.5f) = canvas().let {
    drag(it, x0 * it.width, y0 * it.height, x1 * it.width, y1 * it.height)
}

internal fun picture(tool: unnamed.BaseBindingFragment<*>): Bitmap =
    unnamed.CacheBitmapResolver.toBitmap(tool.getDrawProxyView().getCurrentDrawable()!!)!!.copy(Bitmap.Config.ARGB_8888, false)

/** The sum of the channel differences of two pictures of one size. */
internal fun distance(a: Bitmap, b: Bitmap) = (0 until a.height).sumOf { y ->
    (0 until a.width).sumOf { x ->
        val p = a.getPixel(x, y)
        val q = b.getPixel(x, y)
        (0..24 step 8).sumOf { Math.abs((p shr it and 255) - (q shr it and 255)).toLong() }
    }
}

internal fun differs(a: Bitmap, b: Bitmap) =
    (0 until a.height).any { y -> (0 until a.width).any { x -> a.getPixel(x, y) != b.getPixel(x, y) } }

/** Taps the page's Compose node that shows [text] (or its clickable parent). */
internal fun Activity.tapNode(text: String) {
    var node: SemanticsNode? = null
    assertTrue(text, settle {
        node = AppStart.nodes(this).firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
        node != null
    })
    while (node != null && !node!!.config.contains(SemanticsActions.OnClick)) node = node!!.parent
    node!!.config[SemanticsActions.OnClick].action!!.invoke()
    settle(50) { false }
}

/** What the page's canvas shows. */
internal fun Activity.shown(): Bitmap {
    val view = canvas()
    return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(android.graphics.Canvas(it)) }
}

internal fun Activity.canvas() = AppStart.views(findViewById(android.R.id.content)).filterIsInstance<ProxyView>().first()

/** The pages work off the main thread: idle the main looper until [done] or [rounds] tenths of a second pass. */
internal fun settle(rounds: Int = 200, done: () -> Boolean): Boolean {
    repeat(rounds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (done()) return true
        Thread.sleep(100)
    }
    return false
}
