package com.ralbenex.newphotofix

import android.Manifest
import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import com.ralbenex.newphotofix.ui.PhotoFixView
import com.ralbenex.telsatec.AppStart
import com.ralbenex.telsatec.AppTestRunner
import com.ralbenex.telsatec.TestPicture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.StandInServer
import unnamed.BaseImageFixController
import unnamed.StickerFixController

/** Photo fix's tools that draw materials of the stand-in server, in turn on one page from the started app. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A phone's screen: a new sticker is 400 px wide, which on the host's default small screen covers the whole picture.
@Config(shadows = [TestPicture.ShadowOsDup::class], qualifiers = "w360dp-h800dp-xxhdpi")
class FixMaterialJobsTest {
    @get:Rule
    val server = StandInServer()

    @Test
    fun aStickerOfTheServerIsDrawnIntoThePicture() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val page = FixPage.open(AppStart.toMainScreen(), AppStart.putPicture("fix.png", 320, 240), 320)
        val fragment = page.fragment!!
        fun tool() = AppStart.views(page.window.decorView).filterIsInstance<PhotoFixView>().first().currentController
        // The cells of the tool's material grid (the clickable nodes inside a vertical scroll), once it has them.
        fun cells(count: Int): List<SemanticsNode> {
            fun find() = AppStart.nodes(page).filter { node ->
                node.config.contains(SemanticsActions.OnClick) &&
                    generateSequence(node.parent) { it.parent }.any { it.config.contains(SemanticsProperties.VerticalScrollAxisRange) }
            }
            assertTrue(AppStart.settleUntil { AppStart.layOut(page); find().size == count })
            return find()
        }
        /** The tool's submit changes the page's picture: the changed pixels (every second column and row). */
        fun submitted(tool: BaseImageFixController): List<Pair<Int, Int>> {
            val before = fragment.captureCanvasBitmap().copy(Bitmap.Config.ARGB_8888, false)
            tool.tryUnlock()
            AppStart.settle()
            assertTrue(AppStart.settleUntil { fragment.isMainMenu() })
            val after = fragment.captureCanvasBitmap()
            return (0 until after.width step 2).flatMap { x -> (0 until after.height step 2).filter { y -> before.getPixel(x, y) != after.getPixel(x, y) }.map { x to it } }
        }

        // Stickers (the row's sixth tool): the server's "Shapes" class lists its two stickers; a tap places one, the
        // tool's submit draws it into the picture.
        FixPage.tapListed(page, page.getString(R.string.imagefix_main_stickers), 5)
        val stickers = tool() as StickerFixController
        cells(2).first().config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(AppStart.settleUntil { AppStart.layOut(page); stickers.getCurrentDelegate()!!.stickerCount == 1 })
        // The sticker lands at the centre of the page's display rect (its size and insets from the page's layout): on the
        // picture's middle column, clear of its corners (with the rect left empty it went to the top-left corner).
        val changed = submitted(stickers)
        assertTrue(changed.size > 1000)
        assertEquals(160.0, changed.map { it.first }.average(), 24.0)
        assertTrue(changed.none { (x, y) -> (x < 60 || x > 260) && (y < 40 || y > 200) })
    }
}
