package com.ralbenex.photoeraser

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.content.ContentUris
import android.os.Looper
import android.provider.MediaStore
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.ralbenex.commont.adapter.navigation.ControllerNavigationView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ralbenex.telsatec.AppStart
import com.ralbenex.telsatec.R as AppR
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.junit.Test
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.ralbenex.telsatec.AppTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import com.ralbenex.telsatec.TestPicture

/** The photo eraser's jobs from the started app: the home's eraser image, the picker, a tool, its strokes. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [TestPicture.ShadowOsDup::class])
class EraserJobsTest {

    /**
     * The tools' Compose animations run without end (the loading and AI animations): frames come as the clock moves,
     * not at every vsync request, so that idling the main looper returns.
     */
    @Before
    fun framesWithTheClock() = ShadowChoreographer.setPaused(true)

    /** What the page's view model does when the page closes (the tests leave their pages open; the manager is static). */
    @After
    fun pageClosed() = com.ralbenex.photoeraser.stack.ImageCacheManager.clearCache()

    /**
     * A1, A3, A21: the object eraser from the home; the painted stroke is erased, the head's confirm keeps it, and the
     * page's save writes the picture to a file that the save page gets.
     */
    @Test
    fun objectEraserErasesThePaintedStrokeAndTheSaveWritesIt() {
        val page = eraserFromHome()
        val tool = page.openTool(0) as unnamed.DeleteObjectComposeController
        val original = picture(tool)
        val before = page.shown()
        page.stroke()
        // The painted stroke shows the panel's go button; its tap starts the erase step.
        val panel = tool.uiController!!.firstMode
        assertTrue(settle { panel.isVisible() && !panel.isOpen })
        panel.requestToggle()
        assertTrue(settle { panel.isOpen })
        val erased = page.shown()
        assertTrue(differs(before, erased))
        // A20 in the tool: the head's undo takes the erase step off (it was still pending), its redo brings it back.
        page.tap(R.id.iv_ctl_undo)
        assertTrue(settle { !differs(before, page.shown()) })
        page.tap(R.id.iv_ctl_redo)
        assertTrue(settle { !differs(erased, page.shown()) })
        AppStart.idle()
        page.findViewById<View>(R.id.iv_submit).performClick()
        assertTrue(settle { page.canvas().proxy is unnamed.OrgDrawProxyView })
        val edited = picture(tool)
        assertTrue(differs(original, edited))

        while (shadowOf(page).nextStartedActivity != null) Unit // the starts before the save (the picker)
        AppStart.idle() // a moment after the confirm: the page takes no click right after another
        page.findViewById<View>(R.id.iv_save).performClick()
        var save: Intent? = null
        assertTrue(settle { shadowOf(page).nextStartedActivity?.also { save = it } != null })
        assertEquals(com.ralbenex.exporter.SaveActivity::class.java.name, save!!.component!!.className)
        val routing = androidx.core.content.IntentCompat.getParcelableExtra(save!!, "cc_extra_remote_cc",
            com.ralbenex.routing.RemoteRouting::class.java)!!
        val written = android.graphics.BitmapFactory.decodeFile((routing.params["UriParcelableParameter"] as android.net.Uri).path)
        assertTrue(!differs(edited, written))
        // The save page's save writes it into the media store, beside the picture the run put there.
        val savePage = Robolectric.buildActivity(com.ralbenex.exporter.SaveActivity::class.java, save!!).setup().get()
        AppStart.settle()
        tapText(savePage, savePage.getString(com.ralbenex.exporter.R.string.save_function_save))
        assertTrue(AppStart.settleUntil { pictures().size == 2 })
        // Encoded (and, unpaid, under the watermark), the saved picture is nearer the edited one than the original.
        val saved = decode(pictures().last())
        assertTrue(distance(saved, edited) < distance(saved, decode(pictures().first())))
    }

    /**
     * A20 on the page: the head's undo takes the confirmed tool's step off, its redo puts it back, compare shows the
     * original while held, and reset goes back to the original with nothing left to redo.
     */
    @Test
    fun pageHeadUndoRedoCompareAndResetStepTheConfirmedTool() {
        val page = eraserFromHome()
        val tool = page.openTool(1) as com.ralbenex.photoeraser.controller.quickdelete.QuickDeleteComposeController
        val original = page.shown()
        page.stroke()
        assertTrue(settle { tool.getCurrentSession()!!.hasPendingChanges() })
        page.findViewById<View>(R.id.iv_submit).performClick()
        assertTrue(settle { page.canvas().proxy is unnamed.OrgDrawProxyView })
        val edited = page.shown()
        assertTrue(differs(original, edited))

        page.tap(R.id.iv_undo)
        assertTrue(settle { !differs(original, page.shown()) })
        page.tap(R.id.iv_redo)
        assertTrue(settle { !differs(edited, page.shown()) })

        val compare = page.findViewById<View>(R.id.iv_compared)
        fun press(action: Int) = SystemClock.uptimeMillis().let {
            compare.dispatchTouchEvent(MotionEvent.obtain(it, it, action, 1f, 1f, 0))
        }
        assertTrue(settle { compare.isSelected }) // the history's state has reached the head
        press(MotionEvent.ACTION_DOWN)
        assertTrue(settle { !differs(original, page.shown()) })
        press(MotionEvent.ACTION_UP)
        assertTrue(settle { !differs(edited, page.shown()) })

        page.tap(R.id.iv_reset)
        assertTrue(settle { !differs(original, page.shown()) })
        assertTrue(settle { !page.findViewById<View>(R.id.iv_redo).isSelected && !page.findViewById<View>(R.id.iv_undo).isSelected })
    }

    /** A tap on the page's view [id], a moment after the last (the page drops a click right after another). */
    private fun Activity.tap(id: Int) {
        AppStart.idle()
        findViewById<View>(id).performClick()
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /** The media store's pictures, oldest first. */
    private fun pictures(): List<android.net.Uri> =
        app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media._ID)!!
            .use { c -> (0 until c.count).map { c.moveToPosition(it); ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID))) } }

    private fun decode(uri: android.net.Uri) = app.contentResolver.openInputStream(uri)!!.use { android.graphics.BitmapFactory.decodeStream(it) }

    /** Taps the Compose node that shows [text] (or its clickable parent). */
    private fun tapText(page: Activity, text: String) {
        fun nodes() = page.window.decorView.descendants().filterIsInstance<RootForTest>()
            .flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }.toList()
        var node: SemanticsNode? = null
        assertTrue(text, AppStart.settleUntil {
            node = nodes().firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
            node != null
        })
        var clickable = node
        while (clickable != null && !clickable.config.contains(SemanticsActions.OnClick)) clickable = clickable.parent
        clickable!!.config[SemanticsActions.OnClick].action!!.invoke()
        AppStart.settle()
    }

    /** A4: quick repair erases the smeared stroke as the finger lifts; the head's confirm keeps it. */
    @Test
    fun quickRepairErasesTheStrokeAsTheFingerLifts() {
        val page = eraserFromHome()
        val tool = page.openTool(1) as com.ralbenex.photoeraser.controller.quickdelete.QuickDeleteComposeController
        val original = picture(tool)
        page.stroke()
        assertTrue(settle { tool.getCurrentSession()!!.hasPendingChanges() })
        page.findViewById<View>(R.id.iv_submit).performClick()
        assertTrue(settle { page.canvas().proxy is unnamed.OrgDrawProxyView })
        assertTrue(differs(original, picture(tool)))
    }

    /** The page's canvas: a pinch zooms the picture in, and a smaller pinch after it zooms part of the way back out. */
    @Test
    fun aPinchZoomsThePictureInAndASmallerOneZoomsPartWayOut() {
        val page = eraserFromHome()
        val renderer = (page.canvas().proxy as unnamed.OrgDrawProxyView).renderer
        // The picture is fitted to the canvas once the canvas is laid out, which can come after the page's engine.
        settle { renderer.displayRect().width() > 0f }
        val fitted = renderer.displayRect().width()
        page.pinch(100f, 200f)
        assertTrue(settle { !renderer.isActive() })
        val zoomed = renderer.displayRect().width()
        page.pinch(200f, 150f)
        assertTrue(settle { !renderer.isActive() })
        val width = renderer.displayRect().width()
        assertTrue("$fitted < $width < $zoomed", width > fitted * 1.1f && width < zoomed * 0.9f)
    }

    /** A7: line erase fits a stroke drawn along the picture's edge onto it; its erase button removes the line. */
    @Test
    fun lineEraseFitsTheStrokeToTheEdgeAndErasesIt() {
        val page = eraserFromHome()
        val tool = page.openTool(21) as unnamed.LineEraseController
        val original = picture(tool)
        page.stroke(0.5f, 0.45f, 0.5f, 0.55f)
        val line = tool.getActiveTool()!!
        assertTrue(settle { line.canConfirm() })
        // The erase button's action (LineEraseUI's button in LineEraseController.ControllerContent).
        tool.lifecycleOwner.lifecycleScope.launch { line.applyErase() }
        assertTrue(settle { line.hasContent() })
        page.findViewById<View>(R.id.iv_submit).performClick()
        assertTrue(settle { page.canvas().proxy is unnamed.OrgDrawProxyView })
        // The erased picture reaches the canvas after its switch back: wait for it.
        assertTrue(settle { differs(original, picture(tool)) })
    }

    /**
     * A1, A11, A2: the home's search finds the eraser's blur; its result asks for a picture (the app's picker), and the
     * eraser opens on it with the blur tool already open; a stroke blurs the picture and the confirm keeps it. Then a
     * long press on the first tool of the bar and a drag along it move that tool further down the bar. Then clone copies
     * from the source it was given onto the stroke; the text watermark typed in is drawn into the picture; replace-and-
     * remove pastes its source region over the marked area, and (undone) with a blend takes the colours around it;
     * crop to 3:4 leaves the picture in that shape; each confirm keeps its result. (This method's name puts it first in JUnit's order: in a later method of the same JVM the picker's grid stays
     * empty, the known trap of the test set-up.)
     */
    @Test
    fun theSearchOpensTheEraserWithBlurThenTheToolBarReordersAndToolsRun() {
        // The search page and the picker lay their Compose pages out with the frames running (paused for the tools).
        ShadowChoreographer.setPaused(false)
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        AppStart.putPicture(width = 96, height = 96)
        val main = AppStart.toMainScreen()
        main.findViewById<View>(AppR.id.btn_search).performClick()
        AppStart.idle()
        val search = Robolectric.buildActivity(com.telsatec.search.SearchActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        AppStart.settle()
        fun nodes() = search.window.decorView.descendants().filterIsInstance<RootForTest>()
            .flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }.toList()
        nodes().first { it.config.contains(SemanticsActions.SetText) }.config[SemanticsActions.SetText].action!!
            .invoke(androidx.compose.ui.text.AnnotatedString("blur"))
        AppStart.idle()
        nodes().first { it.config.contains(SemanticsActions.OnImeAction) }.config[SemanticsActions.OnImeAction].action!!.invoke()
        val model = androidx.lifecycle.ViewModelProvider(search)[com.telsatec.search.SearchViewModel::class.java]
        assertTrue(AppStart.settleUntil { model.searchResult.value?.routeRepositoryMap?.keys?.any { it.tag == 7 } == true })
        val route = model.searchResult.value!!.routeRepositoryMap.keys.first { it.tag == 7 }
        // The result's tap (the list's item click hands the route to FunctionLauncher).
        @Suppress("UNCHECKED_CAST")
        unnamed.FunctionLauncher.openFunction(search, model.searchResult.value!!.routeRepositoryMap[route] as unnamed.BaseSearchRouter<Any?>, route)
        AppStart.idle()
        val toPage = AppStart.pickFirstPicture(search)!!
        ShadowChoreographer.setPaused(true)
        assertEquals(7, toPage.getIntExtra(PhotoEraserActivity.FUNCTION_TYPE_KEY, -1))
        val page = Robolectric.buildActivity(PhotoEraserActivity::class.java, toPage).setup().get()
        assertTrue(settle { page.canvas().proxy is unnamed.BlurController })
        val blur = page.canvas().proxy as unnamed.BlurController
        val original = picture(blur)
        page.stroke()
        assertTrue(settle { blur.getController()!!.hasEdits() }) // the stroke is kept off the main thread
        page.findViewById<View>(R.id.iv_submit).performClick()
        assertTrue(settle { page.canvas().proxy is unnamed.OrgDrawProxyView })
        assertTrue(differs(original, picture(blur)))

        val tools = page.findViewById<ViewGroup>(android.R.id.content).find<ControllerNavigationView>().find<RecyclerView>()
        val data = (tools.adapter as BaseQuickAdapter<*, *>).data
        val first = (data[0] as unnamed.PhotoEraserController).type
        assertTrue(settle {
            (tools.layoutManager as androidx.recyclerview.widget.LinearLayoutManager).scrollToPositionWithOffset(0, 0)
            tools.requestLayout()
            tools.findViewHolderForAdapterPosition(0) != null
        })
        val item = tools.findViewHolderForAdapterPosition(0)!!.itemView
        val y = item.top + item.height / 2f
        var x = item.left + item.width / 2f
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int) = tools.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 100L))
        repeat(24) {
            x += item.width / 8f
            touch(MotionEvent.ACTION_MOVE)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
        touch(MotionEvent.ACTION_UP)
        settle(50) { false }
        assertTrue(data.indexOfFirst { (it as unnamed.PhotoEraserController).type == first } > 0)

        fun confirm(tool: unnamed.BaseBindingFragment<*>, before: Bitmap): Bitmap {
            AppStart.idle()
            page.findViewById<View>(R.id.iv_submit).performClick()
            assertTrue(settle { page.canvas().proxy is unnamed.OrgDrawProxyView && !tool.isAnimating() })
            return picture(tool).also { assertTrue(it.width != before.width || it.height != before.height || differs(before, it)) }
        }
        // A9, A17, A8, A18 on the same page (their Compose panels stop updating in a later method of the JVM).
        // Clone: the source on the picture's blue half, then a stroke with the pen on the orange half.
        AppStart.idle()
        var tool = page.openTool(2)
        var before = picture(tool)
        page.tapNode("Source")
        page.stroke(0.3f, 0.5f, 0.3f, 0.55f)
        page.tapNode("Pen")
        page.stroke(0.7f, 0.5f, 0.7f, 0.6f)
        before = confirm(tool, before)
        // Watermark: its head's last button adds one; the text typed in is drawn.
        AppStart.idle()
        tool = page.openTool(17)
        fun head() = page.nodes().filter { it.config.contains(SemanticsActions.OnClick) }.groupBy { it.parent?.id }.values.firstOrNull { it.size >= 7 }
        assertTrue(settle { head() != null })
        val head = head()!!
        head.maxBy { it.boundsInRoot.left }.config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(settle { page.nodes().any { it.config.contains(SemanticsActions.SetText) } })
        page.nodes().first { it.config.contains(SemanticsActions.SetText) }.config[SemanticsActions.SetText].action!!
            .invoke(androidx.compose.ui.text.AnnotatedString("Telsa"))
        AppStart.settle()
        before = confirm(tool, before)
        // A8, replace-and-remove: a pen stroke on the blue half marks the area to remove and places the source region
        // beside it, toward the middle; the panel's go (its one button without a label, on the row of the blends, the
        // mirror and the cancel) pastes the source over the area.
        AppStart.idle()
        val replacement = page.openTool(18) as com.ralbenex.photoeraser.controller.replacement.ReplacementController
        fun orangeOnTheLeft(picture: Bitmap) = (0 until picture.height).sumOf { y ->
            (0 until picture.width / 2).count { x -> picture.getPixel(x, y).let { (it shr 16 and 255) > 240 && (it and 255) < 80 } }
        }
        assertEquals(0, orangeOnTheLeft(before))
        val unpasted = before
        fun paste(tool: unnamed.BaseBindingFragment<*>, blend: Boolean): Bitmap {
            page.stroke(0.2f, 0.45f, 0.2f, 0.55f)
            if (blend) page.tapNode(page.getString(R.string.label_poisson_mixed) + 1)
            var go: SemanticsNode? = null
            assertTrue(settle {
                val blends = page.nodes().firstOrNull { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == page.getString(R.string.label_poisson_mixed) + 1 } == true }
                go = page.nodes().firstOrNull {
                    blends != null && it.config.contains(SemanticsActions.OnClick) && it.config.getOrNull(SemanticsProperties.Text) == null &&
                        it.boundsInRoot.top < blends.boundsInRoot.bottom && it.boundsInRoot.bottom > blends.boundsInRoot.top
                }
                go != null
            })
            go!!.config[SemanticsActions.OnClick].action!!.invoke()
            // The head's confirm is enabled once the paste is in the tool's history (the paste ends off the main thread).
            assertTrue(settle { page.findViewById<View>(R.id.iv_submit).isEnabled })
            return confirm(tool, before)
        }
        before = paste(replacement, false)
        assertTrue(orangeOnTheLeft(before) > 0)
        // The head's undo takes the paste off; the same stroke with the first blend (the GLES stand-in's Poisson blend)
        // takes the blue around the area at its edge: the source's detail comes over, its orange does not.
        page.tap(R.id.iv_undo)
        assertTrue(settle { !differs(unpasted, picture(replacement)) })
        before = paste(page.openTool(18), true)
        assertEquals(0, orangeOnTheLeft(before))
        assertTrue(differs(unpasted, before))
        // Crop: the 3:4 frame.
        AppStart.idle()
        tool = page.openTool(9)
        page.tapNode("3:4")
        AppStart.settle()
        val cropped = confirm(tool, before)
        assertEquals(3f / 4, cropped.width.toFloat() / cropped.height, 0.05f)
        // 3:4 tapped again turns to 4:3; 2:3 picked then is only selected, not turned to 3:2.
        tool = page.openTool(9)
        for (ratio in listOf("3:4", "3:4", "2:3")) { page.tapNode(ratio); AppStart.settle() }
        val picked = confirm(tool, cropped)
        assertEquals(2f / 3, picked.width.toFloat() / picked.height, 0.05f)
    }

    /**
     * A19: one-key cutout, portrait beauty and photo fix hand the picture on: each tool starts its page with the
     * eraser's picture.
     */
    @Test
    fun cutoutPortraitAndPhotoFixStartTheirPagesWithThePicture() {
        val page = eraserFromHome()
        val picture = picture(page.openTool(1))
        page.findViewById<View>(R.id.iv_cancel).performClick()
        assertTrue(settle { page.canvas().proxy is unnamed.OrgDrawProxyView })
        while (shadowOf(app).nextStartedActivity != null) Unit
        for ((type, next) in listOf(6 to com.telsatec.oneclickcutout.OneClickCutoutActivity::class.java,
            3 to com.ralbenex.bodybeautify.BodyBeautifyActivity::class.java,
            5 to com.ralbenex.newphotofix.ImageFixActivity::class.java)) {
            AppStart.idle()
            page.openTool(type)
            var started: Intent? = null
            assertTrue("$type", settle { shadowOf(app).nextStartedActivity?.also { started = it } != null })
            assertEquals(next.name, started!!.component!!.className)
            val source = unnamed.Navigator2.getRemoteRouting(started)!!.params["ImageParcelableParameter"]
            val handed = decode(com.ralbenex.commont.source.ImageSource.wrapSafely(source as android.os.Parcelable)!!.uri!!)
            assertTrue(!differs(picture, handed))
            AppStart.idle()
            page.findViewById<View>(R.id.iv_cancel).performClick()
            assertTrue(settle { page.canvas().proxy is unnamed.OrgDrawProxyView })
        }
    }

    /**
     * A16: a sticker imported from the album (the system picker's answer) is placed on the picture; back flattens it
     * into the picture.
     */
    @Test
    fun stickerFromTheAlbumIsFlattenedIntoThePictureOnBack() {
        val page = eraserFromHome()
        val sticker = AppStart.putPicture("sticker.png", 40, 20)
        val tool = page.openTool(19)
        val original = picture(tool)
        page.tapNode(page.getString(com.ralbenex.stickers.R.string.ie_bg_import_album))
        AppStart.answerSystemPicker(page, sticker)
        assertTrue(settle { (tool as unnamed.StickersController).getCurrentSession()!!.stickerCount == 1 })
        (page as androidx.activity.ComponentActivity).onBackPressedDispatcher.onBackPressed()
        assertTrue(settle { page.canvas().proxy is unnamed.OrgDrawProxyView })
        assertTrue(!page.isFinishing)
        assertTrue(differs(original, picture(tool)))
    }

    /**
     * A6: the text tool finds the line of text on the picture (its box drawn over it); a tap on the box erases the text
     * there, and the head's confirm keeps the picture without it.
     */
    @Test
    fun textRemovalFindsTheDrawnTextAndATapErasesIt() {
        val ink = android.graphics.Paint().apply { color = android.graphics.Color.WHITE; textSize = 20f }
        val text = android.graphics.Rect().also { ink.getTextBounds("TELSA", 0, 5, it); it.offset(12, 40) }
        val page = eraserFromHome(AppStart.putPicture(width = 200, height = 96) { drawText("TELSA", 12f, 40f, ink) })
        val tool = page.openTool(15) as unnamed.DeleteTextController
        val original = picture(tool)
        assertTrue(settle { tool.getOverlay()?.getShapeCount() == 1 })
        page.shown() // the boxes take their place on the canvas as they are drawn
        val box = tool.getOverlay()!!.shapes!!.first()
        page.tapAt(box.centerX, box.centerY)
        assertTrue(settle { tool.getOverlay()!!.getShapeCount() == 0 })
        AppStart.idle()
        page.findViewById<View>(R.id.iv_submit).performClick()
        assertTrue(settle { page.canvas().proxy is unnamed.OrgDrawProxyView })
        // Where the text was, the white of its letters is gone.
        fun white(picture: Bitmap) = (text.top until text.bottom).sumOf { y ->
            (text.left until text.right).count { x -> picture.getPixel(x, y).let { (it shr 16 and 255) + (it shr 8 and 255) + (it and 255) > 600 } }
        }
        assertTrue(white(original) > 20)
        assertTrue(white(picture(tool)) < white(original) / 4)
    }

    /**
     * A12: a mosaic pattern (the list's items from the fifth on tile a texture) painted along a stroke; the confirm
     * keeps it.
     */
    @Test
    fun mosaicPatternStrokeCoversThePicture() {
        val page = eraserFromHome()
        val tool = page.openTool(13) as unnamed.MosaicComposeController
        val original = picture(tool)
        // The list's items: the unlabelled buttons of its row, left to right.
        fun items() = page.nodes().filter { it.config.contains(SemanticsActions.OnClick) && it.config.getOrNull(SemanticsProperties.Text) == null }
            .groupBy { it.boundsInRoot.top }.values.maxBy { it.size }.sortedBy { it.boundsInRoot.left }
        assertTrue(settle { page.nodes().any { it.config.contains(SemanticsActions.OnClick) } && items().size > 4 })
        items()[4].config[SemanticsActions.OnClick].action!!.invoke()
        AppStart.settle()
        page.stroke()
        assertTrue(settle { tool.getTouchProxy()!!.hasEraseTools() }) // the stroke is kept off the main thread
        page.findViewById<View>(R.id.iv_submit).performClick()
        assertTrue(settle { page.canvas().proxy is unnamed.OrgDrawProxyView })
        assertTrue(differs(original, picture(tool)))
    }

    /** The page head's bar, split to both ends, placed 100px in from its parent's left edge. */
    @Test
    fun headBarSplitToBothEndsKeepsItsRightIconInsideWhenPlacedOffTheLeftEdge() {
        val bar = headBar()
        bar.onAdaptiveUiValuesChanged(1)
        bar.layOutExactly(300, 100, left = 100)
        assertEquals(300, bar.getChildAt(1).right)
    }

    /** The page head's bar in its grouped arrangement with no group member keeps its icons at the left. */
    @Test
    fun headBarWithNoGroupKeepsItsIconsAtTheLeft() {
        val bar = headBar()
        bar.layOutExactly(300, 100)
        assertEquals(0, bar.getChildAt(0).left)
    }

    /** The page head's bar, laid out grouped, then split to both ends: its last icon moves to the right end. */
    @Test
    fun headBarSplitToBothEndsAfterItsLayoutMovesItsLastIconRight() {
        val bar = headBar()
        bar.layOutExactly(300, 100)
        bar.onAdaptiveUiValuesChanged(1)
        assertTrue(bar.isLayoutRequested)
        bar.layOutExactly(300, 100)
        assertEquals(300, bar.getChildAt(1).right)
    }

    /** A head icon given only a selected tint shows its own colours while it is not selected. */
    @Test
    fun headIconWithOnlyASelectedTintKeepsItsColoursUnselected() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(com.ralbenex.commont.R.attr.selectedTint, "#FFFF0000").build()
        val icon = com.ralbenex.commont.widget.ClickAnimImageView(RuntimeEnvironment.getApplication(), attrs)
        icon.setImageDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.BLUE))
        assertEquals(android.graphics.Color.BLUE, icon.centrePixel())
    }

    /** A head icon whose source is a selector ending with a catch-all item shows its selected source when selected. */
    @Test
    fun headIconWithASelectorSourceShowsItsSelectedSourceWhenSelected() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.src, "@drawable/ic_pe_ctl_confirm")
            .addAttribute(com.ralbenex.commont.R.attr.selectedSrcCompat, "@android:color/black").build()
        val icon = com.ralbenex.commont.widget.ClickAnimImageView(RuntimeEnvironment.getApplication(), attrs)
        icon.isSelected = true
        assertTrue(icon.drawable.current is android.graphics.drawable.ColorDrawable)
    }

    /** A shape view made in code, without attributes, shows the fill colour it is given. */
    @Test
    fun shapeViewMadeInCodeShowsItsFillColour() {
        val view = com.ralbenex.commont.widget.ShapeView(RuntimeEnvironment.getApplication()).withFillColor(android.graphics.Color.RED)
        assertEquals(android.graphics.Color.RED, view.centrePixel())
    }

    /** A slider in steps (the watermark's opacity, 0..1 by 0.05) set between two steps: the thumb sits at the snapped value. */
    @Test
    fun aSteppedSliderSetOffItsStepsDrawsItsThumbAtTheSnappedValue() {
        val slider = unnamed.IndexedSlider(0f..1f, 0f, 0.05f)
        slider.setValueProgrammatically(0.33f)
        assertEquals(slider.value, slider.fraction, 1e-6f)
        // The write queued Compose's snapshot notifier on the main thread: let it run, or it is lost with the test.
        AppStart.idle()
    }

    /** The replace tool's blend pipeline: a task cancelled before the pending tasks run does not run. */
    @Test
    fun aCancelledBlendTaskDoesNotRun() {
        val pipeline = unnamed.BlendPipeline()
        var ran = false
        pipeline.scheduleTask(1) { ran = true }
        pipeline.cancelTask(1)
        kotlinx.coroutines.runBlocking { pipeline.runPendingTasks() }
        assertTrue(!ran)
    }

    /** The page head's bar made in code, with two 50px icons. */
    private fun headBar() = com.ralbenex.commont.adapter.ScaffoldStatusLayout(app).apply { repeat(2) { addView(View(context), 50, 50) } }

    /** Measures this view at exactly [width] x [height] and lays it out from [left]. */
    private fun View.layOutExactly(width: Int, height: Int, left: Int = 0) {
        measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        layout(left, 0, left + width, height)
    }

    /** This view laid out at 10x10 and drawn: its centre pixel. */
    private fun View.centrePixel(): Int {
        layOutExactly(10, 10)
        return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).also { draw(android.graphics.Canvas(it)) }.getPixel(5, 5)
    }

    /** A tap (finger down and up) at the canvas' view point ([x], [y]). */
    private fun Activity.tapAt(x: Float, y: Float) {
        val start = SystemClock.uptimeMillis()
        canvas().dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0))
        canvas().dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    /** The Compose nodes the page shows (the tools' panels). */
    private fun Activity.nodes() = window.decorView.descendants().filterIsInstance<RootForTest>()
        .flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }.toList()

    private inline fun <reified V : View> View.find(): V = descendants().filterIsInstance<V>().first()

    private fun View.descendants(): Sequence<View> =
        sequenceOf(this) + ((this as? ViewGroup)?.children?.flatMap { it.descendants() } ?: emptySequence())
}
