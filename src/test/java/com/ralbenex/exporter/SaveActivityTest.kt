/*
 * Robolectric tests for the export page and its size button. The page is built with a
 * RemoteRouting extra, and the main looper is run until the page finishes or adds a fragment. The
 * button tests measure and lay out SaveButton2 directly, then draw it into bitmaps and compare
 * pixels or measured sizes. The last test sets two flags on a card and reads them back.
 */
package com.ralbenex.exporter

import com.ralbenex.telsatec.AppTestRunner
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.ralbenex.exporter.widget.SaveButton2
import com.ralbenex.routing.RemoteRouting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SaveActivityTest {

    /**
     * Builds and sets up SaveActivity with a RemoteRouting of params under "cc_extra_remote_cc",
     * then waits for the page to settle before returning it, finished or not.
     */
    private fun open(params: Map<String, Any?>): SaveActivity {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, SaveActivity::class.java).putExtra("cc_extra_remote_cc", RemoteRouting(params))
        val page = Robolectric.buildActivity(SaveActivity::class.java, intent).setup().get()
        // The ten-second cap stops a page that neither finishes nor adds a fragment from hanging
        // the test; the caller then asserts on whatever state it has.
        val end = System.currentTimeMillis() + 10000
        // Each pass runs the queued main-looper tasks, then sleeps 10 ms of real time before
        // checking again.
        while (!page.isFinishing && page.supportFragmentManager.fragments.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return page
    }

    /** With no image there is nothing to export: the page closes. */
    @Test
    fun exportPageClosesWithoutAnImage() {
        // Only "FromComponentParameter" is passed and there is no image entry, so the page should
        // already be finishing when open returns.
        assertTrue(open(mapOf("FromComponentParameter" to "body")).isFinishing)
    }

    /** A VIP size button shows its whole tag inside its right edge. */
    @Test
    fun vipTagIsDrawnInsideTheButton() {
        val button = SaveButton2(RuntimeEnvironment.getApplication())
        // Density turns the probe point from dp into pixels. At density 2 on the 600 px button the
        // probe is x = 600 - 40 = 560, y = 34.
        val dp = button.resources.displayMetrics.density
        // Both draws below happen with the button checked, so ifVIPFunction is the only thing that
        // differs between them.
        button.isChecked = true
        button.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        button.layout(0, 0, button.measuredWidth, button.measuredHeight)
        // Each call draws into a new bitmap, so the two samples never share pixels.
        fun tagPixel(vip: Boolean): Int {
            button.ifVIPFunction = vip
            val bitmap = Bitmap.createBitmap(button.width, button.height, Bitmap.Config.ARGB_8888)
            button.draw(Canvas(bitmap))
            return bitmap.getPixel((button.width - 20 * dp).toInt(), (17 * dp).toInt())
        }
        // Different pixels at the probe mean the tag is drawn inside the right edge and not
        // clipped away.
        assertNotEquals(tagPixel(false), tagPixel(true))
    }

    /** A size button given an exact size (match_parent in its row) takes that size, not more. */
    @Test
    fun sizeButtonKeepsTheExactSizeItIsGiven() {
        val button = SaveButton2(RuntimeEnvironment.getApplication())
        // With EXACTLY specs the button must report exactly 600 by 300, with no padding or minimum
        // added.
        button.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        assertEquals(600, button.measuredWidth)
        assertEquals(300, button.measuredHeight)
    }

    /** A title set on a laid-out size button is drawn centred across the button. */
    @Test
    fun aTitleSetAfterLayoutIsDrawnCentred() {
        val button = SaveButton2(RuntimeEnvironment.getApplication())
        button.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        // Laid out before setTitle, so the title arrives after layout, as the test name says.
        button.layout(0, 0, 600, 300)
        fun drawn() = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888).also { button.draw(Canvas(it)) }
        val blank = drawn()
        button.setTitle("Custom size")
        val titled = drawn()
        // Keeps every x where any row differs between the two drawings; the first and last such
        // columns bound the drawn title.
        val columns = (0 until 600).filter { x -> (0 until 300).any { y -> blank.getPixel(x, y) != titled.getPixel(x, y) } }
        // The midpoint of the title's span must lie within 4 px of 300. For example, a span of
        // 250..352 gives 301.
        assertEquals(300f, (columns.first() + columns.last()) / 2f, 4f)
    }

    /** A wrap_content size button given its size text after layout asks for layout again and grows around the text. */
    @Test
    fun aWrappedSizeButtonGrowsAroundTheTextItIsGiven() {
        val button = SaveButton2(RuntimeEnvironment.getApplication())
        // AT_MOST 1000 in both directions stands in for wrap_content under a 1000 px parent.
        val wrap = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST)
        button.measure(wrap, wrap)
        button.layout(0, 0, button.measuredWidth, button.measuredHeight)
        val empty = button.measuredHeight
        button.showContent("1080 x 1920")
        // showContent itself must request layout; otherwise the parent would never measure again
        // and the text would be cut to the old height.
        assertTrue(button.isLayoutRequested)
        button.measure(wrap, wrap)
        assertTrue(button.measuredHeight > empty)
    }

    /** A save choice's card with its shadow on and its background hidden reports each as set. */
    @Test
    fun choiceCardReportsItsShadowAndBackgroundAsSet() {
        // Built on its own, outside any save page, so only the setters and getters are tested.
        val card = com.ralbenex.commont.widget.card.CardConstraintLayout(RuntimeEnvironment.getApplication())
        card.setShadowEnabled(true)
        card.setShowBackground(false)
        assertTrue(card.isShadowEnabled())
        assertFalse(card.isShowBackground())
    }
}
