package com.ralbenex.photoeraser

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ralbenex.commont.adapter.navigation.ControllerNavigationView
import com.ralbenex.commont.render.view.ProxyView
import com.ralbenex.telsatec.AppStart
import com.ralbenex.telsatec.AppTestRunner
import com.ralbenex.telsatec.R as AppR
import com.ralbenex.telsatec.TestPicture
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

/** The eraser's GPU tools from the started app (the GPU stand-in renders them): effects (10). */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [TestPicture.ShadowOsDup::class])
class EraserEffectsJobsTest {

    @Before
    fun framesWithTheClock() = ShadowChoreographer.setPaused(true)

    @After
    fun pageClosed() = com.ralbenex.photoeraser.stack.ImageCacheManager.clearCache()

    /** A10: an effect picked from the effects panel renders on the picture; the confirm keeps it. */
    @Test
    fun anEffectChangesThePicture() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val main = AppStart.toMainScreen()
        main.findViewById<View>(AppR.id.iv_function_photo_eraser).performClick()
        AppStart.idle()
        val page = Robolectric.buildActivity(PhotoEraserActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        AppStart.idle()
        AppStart.answerSystemPicker(page, AppStart.putPicture(width = 96, height = 96))
        assertTrue(settle { page.canvas().proxy is unnamed.OrgDrawProxyView })
        val original = page.picture()
        page.tapItem(page.root().find<ControllerNavigationView>().find()) { (it as unnamed.PhotoEraserController).type == 10 }
        assertTrue(settle { page.canvas().proxy is unnamed.GpuFilterListController })
        val before = page.shown()
        page.tapItem(page.root().findAll<RecyclerView>()
            .first { it.id == R.id.filter_list }) { !(it as unnamed.FilterBean).isNone() }
        assertTrue(settle { differs(before, page.shown()) })
        page.findViewById<View>(R.id.iv_submit).performClick()
        assertTrue(settle { page.canvas().proxy is unnamed.OrgDrawProxyView })
        assertTrue(differs(original, page.picture()))
    }

    /** Taps the first item of [list] that [which] takes. */
    private fun Activity.tapItem(list: RecyclerView, which: (Any?) -> Boolean) {
        val at = (list.adapter as BaseQuickAdapter<*, *>).data.indexOfFirst(which)
        assertTrue(settle {
            (list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(at, 0)
            list.requestLayout()
            AppStart.idle()
            list.findViewHolderForAdapterPosition(at) != null
        })
        AppStart.idle()
        list.findViewHolderForAdapterPosition(at)!!.itemView.performClick()
    }

    private fun Activity.picture(): Bitmap = unnamed.CacheBitmapResolver
        .toBitmap((canvas().proxy as unnamed.OrgDrawProxyView).getCurrentDrawable()!!)!!.copy(Bitmap.Config.ARGB_8888, false)

    private fun Activity.shown(): Bitmap {
        val view = canvas()
        return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(android.graphics.Canvas(it)) }
    }

    private fun differs(a: Bitmap, b: Bitmap) =
        (0 until a.height).any { y -> (0 until a.width).any { x -> a.getPixel(x, y) != b.getPixel(x, y) } }

    private fun Activity.root() = findViewById<ViewGroup>(android.R.id.content)

    private fun Activity.canvas() = root().find<ProxyView>()

    /** The page renders off the main thread: idle the main looper until [done] or a few seconds pass. */
    private fun settle(done: () -> Boolean): Boolean {
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return true
            Thread.sleep(100)
        }
        return false
    }

    private inline fun <reified V : View> View.find(): V = findAll<V>().first()

    private inline fun <reified V : View> View.findAll(): List<V> = descendants().filterIsInstance<V>().toList()

    private fun View.descendants(): Sequence<View> =
        sequenceOf(this) + ((this as? ViewGroup)?.children?.flatMap { it.descendants() } ?: emptySequence())
}
