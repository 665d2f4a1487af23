package com.ralbenex.newphotofix

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.core.content.IntentCompat
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import com.ralbenex.album.GalleryActivity
import com.ralbenex.album.GalleryViewModel
import com.ralbenex.commont.source.ImageSource
import com.ralbenex.exporter.SaveActivity
import com.ralbenex.exporter.fragment.export.ExportImageFragment
import com.ralbenex.newphotofix.FixPage.pictures
import com.ralbenex.newphotofix.ui.PhotoFixView
import com.ralbenex.puzzle.PuzzleActivity
import com.ralbenex.puzzle.PuzzleViewModel
import com.ralbenex.telsatec.AppStart
import com.ralbenex.telsatec.AppTestRunner
import com.ralbenex.telsatec.R
import com.ralbenex.telsatec.TestPicture
import com.telsatec.search.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import unnamed.FeatureListManager
import unnamed.ImageDrawFragment
import unnamed.Router
import unnamed.UriUtils
import java.io.File
import kotlin.math.abs

/** Photo fix, collage, save and share, each from the started app on pictures the run puts into the media store. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [TestPicture.ShadowOsDup::class])
class FixJobsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun decode(uri: Uri) = app.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) }

    /** Photo fix reads a picture's size, format and pixels through its source, from a file or a uri: each read closes what it opened. */
    @Test
    fun readingAPictureSourceLeavesNoFileOpen() {
        val file = File(app.cacheDir, "source.png")
        file.outputStream().use { Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val sources = listOf(ImageSource.wrap(file), ImageSource.wrap(UriUtils.fileToUri(file)))
        fun openFiles() = File("/proc/self/fd").list()!!.size
        sources.forEach { it.size; it.imageFormat; it.decode(64) }
        val before = openFiles()
        repeat(10) { sources.forEach { assertEquals(Size(8, 6), it.size); it.imageFormat; assertNotNull(it.decode(64)) } }
        assertTrue(openFiles() - before < 10)
        file.delete()
    }

    @Test
    fun collageThenPhotoFixFromTheStartedAppAreSavedAndShared() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        AppStart.putPicture("left.png", 320, 240)
        AppStart.putPicture("right.png", 320, 240)
        val main = AppStart.toMainScreen()
        // The search page from the home; it opens the collage route of the main module's function list on a tap.
        main.findViewById<View>(R.id.btn_search).performClick()
        AppStart.idle()
        val search = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val functions = Router.builder().module("Main").action("GetRouteRepository").build().call().map!!["ROUTING_NULL_KEY"] as FeatureListManager
        functions.applyItem(search, functions.getRouteGroup().routes.single { it.tag == 3 }) {}
        AppStart.idle()

        // The app's picker, multi-select: two pictures of the grid, then "Next".
        val request = shadowOf(search).nextStartedActivityForResult
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java, request.intent).setup().get()
        val root = gallery.window.decorView.descendants().filterIsInstance<RootForTest>().first()
        fun tapAt(x: Float, y: Float) {
            val at = IntArray(2).also { (root as View).getLocationInWindow(it) }
            val time = SystemClock.uptimeMillis()
            gallery.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0))
            gallery.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0))
            AppStart.settle(5)
        }
        // The grid fills from the media store on the picker's IO scope: its first cell is tapped until its picture is
        // added, then the other picture's cell.
        val selected = ViewModelProvider(gallery)[GalleryViewModel::class.java].selectedFiles
        val grid = root.semanticsOwner.getAllSemanticsNodes(true).first { it.config.contains(SemanticsActions.PageLeft) }.boundsInRoot
        assertTrue(AppStart.settleUntil { if (selected.isEmpty()) tapAt(grid.left + 40, grid.top + 40); selected.isNotEmpty() })
        val other = if (selected[0].displayName == "left.png") "right.png" else "left.png"
        root.semanticsOwner.getAllSemanticsNodes(true)
            .first { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(other) == true }.boundsInRoot
            .let { tapAt(it.center.x, it.center.y) }
        assertEquals(2, selected.map { it.source }.distinct().size)
        tapText(gallery, gallery.getString(com.ralbenex.album.R.string.album_next))
        assertTrue(gallery.isFinishing)
        shadowOf(search).receiveResult(request.intent, shadowOf(gallery).resultCode, shadowOf(gallery).resultIntent)
        AppStart.idle()

        // The collage page lays the two pictures out in the two-picture layout.
        val puzzle = Robolectric.buildActivity(PuzzleActivity::class.java, shadowOf(search).nextStartedActivity).setup().get()
        AppStart.settle()
        val model = ViewModelProvider(puzzle)[PuzzleViewModel::class.java]
        assertEquals("2a", model.layoutState.value?.name)
        assertTrue(AppStart.settleUntil { model.shapes.value!!.count { it.bitmap != null } == 2 })

        // The ratio tab opens its panel; "9:16" lays the collage out tall.
        tapText(puzzle, puzzle.getString(com.ralbenex.puzzle.R.string.ratio))
        tapText(puzzle, puzzle.getString(com.ralbenex.puzzle.R.string.ratio9and16))
        assertEquals(9f / 16f, model.getRatio(), 0.001f)
        assertTrue(AppStart.settleUntil { AppStart.layOut(puzzle); model.touchRender.layoutCoords.value!!.size.let { abs(it.width.toFloat() / it.height - 9f / 16f) < 0.01f } })

        // The background tab: its solid colours follow the pick, palette and transparent buttons and white; the fifth
        // item is black. The border tab: its margin slider dragged to the right sets the cells in from the edges.
        tapText(puzzle, puzzle.getString(com.ralbenex.puzzle.R.string.background))
        // Offline (no stand-in server here) its type tabs are the bundled ones (assets/json/PuzzleTypeLocalData.json):
        // the "Paper" tab lists its texture (NewPuzzleTextureLocalData.json), a square picture tile without text below the tabs.
        tapText(puzzle, "Paper")
        val tabs = AppStart.nodes(puzzle).first { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "Paper" } == true }.boundsInRoot
        assertTrue(AppStart.settleUntil {
            AppStart.layOut(puzzle)
            AppStart.nodes(puzzle).any { it.config.contains(SemanticsActions.OnClick) && !it.config.contains(SemanticsProperties.Text) &&
                it.boundsInRoot.top > tabs.bottom && it.boundsInRoot.width in 40f..60f && abs(it.boundsInRoot.width - it.boundsInRoot.height) < 2f }
        })
        tapText(puzzle, puzzle.getString(com.ralbenex.puzzle.R.string.pure_color))
        var swatches = emptyList<SemanticsNode>()
        assertTrue(AppStart.settleUntil {
            AppStart.layOut(puzzle)
            swatches = AppStart.nodes(puzzle).filter { it.config.contains(SemanticsActions.OnClick) && !it.config.contains(SemanticsProperties.Text) && it.boundsInRoot.width < 30f && it.boundsInRoot.height < 30f }
            swatches.size > 4
        })
        swatches[4].config[SemanticsActions.OnClick].action!!.invoke()
        AppStart.settle()
        tapText(puzzle, puzzle.getString(com.ralbenex.puzzle.R.string.border))
        AppStart.layOut(puzzle)
        val margin = AppStart.nodes(puzzle).first { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == puzzle.getString(com.ralbenex.puzzle.R.string.margin) } == true }.boundsInRoot
        val at = IntArray(2).also { AppStart.views(puzzle.window.decorView).first { it is RootForTest && it.height > 300 }.getLocationInWindow(it) }
        val y = at[1] + margin.top - 30f
        val t0 = SystemClock.uptimeMillis()
        fun drag(action: Int, x: Float, step: Long) = puzzle.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + step * 16, action, at[0] + x, y, 0))
        drag(MotionEvent.ACTION_DOWN, 30f, 0)
        for (i in 1..20) drag(MotionEvent.ACTION_MOVE, 30f + i * 12f, i.toLong())
        drag(MotionEvent.ACTION_UP, 270f, 21)
        assertTrue(AppStart.settleUntil { AppStart.layOut(puzzle); model.shapes.value!![0].coordinates.positionInParent().x > 2f })

        // The head's save button (its right-hand button) renders the collage and opens the save page with it.
        puzzle.window.decorView.descendants().filterIsInstance<RootForTest>().flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }
            .filter { it.config.contains(SemanticsActions.OnClick) && it.boundsInRoot.top < 100f }.maxBy { it.boundsInRoot.left }
            .config[SemanticsActions.OnClick].action!!.invoke()
        var toSave: Intent? = null
        assertTrue(AppStart.settleUntil {
            toSave = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == SaveActivity::class.java.name }
            toSave != null
        })
        val savePage = Robolectric.buildActivity(SaveActivity::class.java, toSave).setup().get()
        AppStart.settle()
        val save = savePage.getString(com.ralbenex.exporter.R.string.save_function_save)
        tapText(savePage, save)
        assertTrue(AppStart.settleUntil { pictures().size == 3 })
        // A picture with no transparency is saved as JPEG by default, in the media store and in its bytes.
        val firstJpeg = pictures().last()
        assertEquals("image/jpeg", mimeType(firstJpeg))
        assertTrue(isJpeg(bytes(firstJpeg)))

        // The collage is 9:16. Both cells show a picture over their whole height: the pictures' blue half in each half
        // of the saved collage, in its middle row and near its bottom.
        val collage = decode(pictures().last())
        assertEquals(9f / 16f, collage.width.toFloat() / collage.height, 0.01f)
        // The border shows the black background at the collage's edges and between its cells.
        for ((x, y) in listOf(2 to collage.height / 2, collage.width / 4 to 2, collage.width / 2 to collage.height / 2))
            assertTrue("$x,$y", collage.getPixel(x, y).let { Color.red(it) < 40 && Color.green(it) < 40 && Color.blue(it) < 40 })
        for (row in listOf(collage.height / 2, collage.height * 15 / 16)) {
            fun blue(x: Int) = collage.getPixel(x, row).let { Color.blue(it) > 120 && Color.red(it) < 90 }
            assertTrue("row $row", (0 until collage.width / 2).any { blue(it) })
            assertTrue("row $row", (collage.width / 2 until collage.width).any { blue(it) })
        }

        // The save page's choices change the file it writes. PNG: a PNG in the media store.
        AppStart.idle(1)
        tapText(savePage, "PNG")
        tapText(savePage, save)
        assertTrue(AppStart.settleUntil { pictures().size == 4 })
        val png = pictures().last()
        assertEquals("image/png", mimeType(png))
        assertTrue(bytes(png).take(4) == listOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()))
        // The watermark: while the day's free removals last, a user who has not paid saves without it ("Yes", the page's
        // first choice); "No" sends the picture through the watermark pass.
        AppStart.idle(1)
        tapText(savePage, savePage.getString(com.ralbenex.exporter.R.string.save_no))
        tapText(savePage, save)
        assertTrue(AppStart.settleUntil { pictures().size == 5 })
        assertEquals("image/png", mimeType(pictures().last()))
        // The two files agree away from the bottom-right corner; there the mark (the placeholder's blue disc, a quarter of
        // the width wide, inset by a small margin) covers the corner's centre, which the file without it does not show.
        val plain = decode(png)
        val marked = decode(pictures().last())
        fun near(a: Int, b: Int) = listOf(Color::red, Color::green, Color::blue).all { abs(it(a) - it(b)) <= 24 }
        val samples = (16 until plain.width step 32).flatMap { x -> (16 until plain.height step 32).map { y -> x to y } }
        val away = samples.filterNot { (x, y) -> x > plain.width * 3 / 4 - 32 && y > plain.height * 3 / 4 - 32 }
        assertEquals(emptyList<Pair<Int, Int>>(), away.filterNot { (x, y) -> near(plain.getPixel(x, y), marked.getPixel(x, y)) })
        val mark = marked.getPixel(marked.width * 7 / 8 - 8, marked.height * 7 / 8 - 8)
        assertTrue(Color.blue(mark) > 180 && Color.red(mark) < 120)
        assertTrue(!near(mark, plain.getPixel(plain.width * 7 / 8 - 8, plain.height * 7 / 8 - 8)))

        // JPEG at the custom quality (95, the dialog's start) against the first save's normal quality (60): a bigger file
        // of the same size.
        AppStart.idle(1)
        tapText(savePage, "JPEG")
        AppStart.idle(1)
        tapText(savePage, savePage.getString(com.ralbenex.exporter.R.string.save_custom), nth = 1)
        tapInDialog(savePage.getString(com.ralbenex.commont.R.string.dialog_confirm))
        tapText(savePage, save)
        assertTrue(AppStart.settleUntil { pictures().size == 6 })
        val finer = pictures().last()
        assertEquals("image/jpeg", mimeType(finer))
        assertTrue(bytes(finer).size > bytes(firstJpeg).size)
        assertEquals(decode(firstJpeg).width, decode(finer).width)

        // A custom size: half the collage's width and height.
        AppStart.idle(1)
        tapText(savePage, savePage.getString(com.ralbenex.exporter.R.string.save_custom))
        val fields = dialogNodes().filter { it.config.contains(SemanticsActions.SetText) }
        fields[0].config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("${collage.width / 2}"))
        fields[1].config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("${collage.height / 2}"))
        AppStart.settle()
        tapInDialog(savePage.getString(com.ralbenex.commont.R.string.dialog_confirm))
        tapText(savePage, save)
        assertTrue(AppStart.settleUntil { pictures().size == 7 })
        assertEquals(collage.width / 2 to collage.height / 2, decode(pictures().last()).let { it.width to it.height })

        // The filters tab (GPU): the row's first filter after "Original" renders the cells' pictures again through
        // GPUImage on the GPU stand-in (the filter cards are the row's tall clickable items), and the cells change.
        val cell = model.shapes.value!![0]
        fun middle() = cell.bitmap!!.let { it.getPixel(it.width / 4, it.height / 2) }
        val unfiltered = middle()
        tapText(puzzle, puzzle.getString(com.ralbenex.puzzle.R.string.filters))
        var cards = emptyList<SemanticsNode>()
        assertTrue(AppStart.settleUntil {
            AppStart.layOut(puzzle)
            cards = AppStart.nodes(puzzle).filter { n -> n.config.contains(SemanticsActions.OnClick) && n.boundsInRoot.height > 60f &&
                generateSequence(n.parent) { it.parent }.any { it.config.contains(SemanticsProperties.HorizontalScrollAxisRange) } }
            cards.size > 1
        })
        cards[1].config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(AppStart.settleUntil { model.shapeState.value != null && middle() != unfiltered })

        // Photo fix from the home: its featured image; the page asks the system picker, answered with a picture.
        val page = FixPage.open(main, AppStart.putPicture("fix.png", 320, 240), 320)
        val fragment = page.fragment!!
        val before = fragment.captureCanvasBitmap().copy(Bitmap.Config.ARGB_8888, false)

        // The paint tool from the bottom bar (scrolled to it, then tapped by its title); a stroke across the picture.
        tapText(page, page.getString(com.ralbenex.newphotofix.R.string.imagefix_main_paint), scrollTo = 11)
        val canvas = page.findViewById<ViewGroup>(android.R.id.content).descendants().filterIsInstance<PhotoFixView>().first()
        val tool = canvas.currentController as ImageDrawFragment
        val shown = tool.getImageFixContent().getMappedRect()
        val start = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float, step: Long) = canvas.dispatchTouchEvent(
            MotionEvent.obtain(start, start + step * 16, action, shown.left + x * shown.width(), shown.centerY(), 0))
        touch(MotionEvent.ACTION_DOWN, 0.2f, 0)
        for (i in 1..12) touch(MotionEvent.ACTION_MOVE, 0.2f + i * 0.05f, i.toLong())
        touch(MotionEvent.ACTION_UP, 0.8f, 13)
        // The brush's first colour is white: the stroke crosses the picture's middle and leaves its top.
        assertTrue(AppStart.settleUntil { fragment.captureCanvasBitmap().getPixel(160, 120) == Color.WHITE })
        assertEquals(before.getPixel(160, 20), fragment.captureCanvasBitmap().getPixel(160, 20))

        // The top bar is now the tool's, not the page's history bar.
        assertTrue(AppStart.settleUntil { !fragment.isMainMenu() })

        // The tool's submit, then the page's (what the top bar's submit buttons call) opens the export page.
        tool.tryUnlock()
        AppStart.settle()
        fragment.getEditHistoryController()!!.onNext()
        AppStart.settle()
        val export = page.supportFragmentManager.fragments.filterIsInstance<ExportImageFragment>().single()

        // Its save button writes the picture into the media store, stroke and all.
        tapText(page, page.getString(com.ralbenex.exporter.R.string.save_function_save))
        assertTrue(AppStart.settleUntil { pictures().size == 9 })
        val file = decode(pictures().last())
        assertEquals(Color.WHITE, file.getPixel(file.width / 2, file.height / 2))

        // Share: the "more" button hands the picture to the system's share sheet.
        tapText(page, page.getString(com.ralbenex.exporter.R.string.save_function_more), scrollTo = 6)
        val chooser = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = IntentCompat.getParcelableExtra(chooser, Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertNotNull(IntentCompat.getParcelableExtra(send, Intent.EXTRA_STREAM, Uri::class.java))
        assertTrue(export.isAdded)
    }

    private fun mimeType(uri: Uri): String? =
        app.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.MIME_TYPE), null, null, null)!!.use { it.moveToFirst(); it.getString(0) }

    private fun bytes(uri: Uri) = app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }

    private fun isJpeg(bytes: ByteArray) = bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte()

    /** The semantics of the dialog shown last (a Compose dialog is a window of its own). */
    private fun dialogNodes(): List<SemanticsNode> = ShadowDialog.getLatestDialog().window!!.decorView.descendants()
        .filterIsInstance<RootForTest>().flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }.toList()

    private fun tapInDialog(text: String) {
        var node: SemanticsNode? = dialogNodes().firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
        while (node != null && !node.config.contains(SemanticsActions.OnClick)) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        AppStart.settle()
    }

    /** Taps the Compose element that shows [text] (the [nth] of them), scrolling the page's lists to [scrollTo] as the user would. */
    private fun tapText(page: Activity, text: String, scrollTo: Int = 0, nth: Int = 0) {
        fun nodes() = page.window.decorView.descendants().filterIsInstance<RootForTest>()
            .flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }.toList()
        var node: SemanticsNode? = null
        assertTrue(text, AppStart.settleUntil {
            AppStart.layOut(page)
            nodes().filter { it.config.contains(SemanticsActions.ScrollToIndex) }
                .forEach { it.config[SemanticsActions.ScrollToIndex].action!!.invoke(scrollTo) }
            node = nodes().filter { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }.getOrNull(nth)
            node != null
        })
        var clickable = node
        while (clickable != null && !clickable.config.contains(SemanticsActions.OnClick)) clickable = clickable.parent
        clickable!!.config[SemanticsActions.OnClick].action!!.invoke()
        AppStart.settle()
    }

    private fun View.descendants(): Sequence<View> =
        sequenceOf(this) + ((this as? ViewGroup)?.children?.flatMap { it.descendants() } ?: emptySequence())
}
