package com.ralbenex.telsatec

import android.Manifest
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.ralbenex.photoeraser.PhotoEraserActivity
import com.ralbenex.telsatec.AppStart.idle
import com.telsatec.oneclickcutout.OneClickCutoutActivity
import com.telsatec.oneclickcutout.OneClickCutoutViewModel
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import standin.StandInServer
import unnamed.MagicController
import unnamed.MagicState
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.geometry.Offset
import com.telsatec.oneclickcutout.controller.background.BackgroundController
import com.telsatec.oneclickcutout.controller.background.ImageMaterial

/** The magic wand's picked region as it shows: worked out off the main thread, the picture's own copy first. */
internal fun wandPreview(mode: Any?): Bitmap? = MagicState::class.java.getDeclaredField("preview").apply { isAccessible = true }
    .get(MagicController::class.java.getDeclaredField("magicController").apply { isAccessible = true }.get(mode)) as Bitmap?

/**
 * One-tap cutout's refine tools without the cutout service (its key is hidden): the magic wand's colour pick makes
 * the mask on the device, and a restoration stroke then brings part of the picked-out half back. The background tool's
 * palette is the shared colour picker: a typed hex colour becomes the background.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A tall screen: the wand picks 250 px above the finger, which the default screen's canvas is too short for.
@Config(shadows = [TestPicture.ShadowOsSeek::class], qualifiers = "w360dp-h800dp")
class CutoutRefineJobsTest {

    @get:Rule
    val server = StandInServer()

    /** The cutout page from the home's function list, on a picture of the media store, with its test steps. */
    private class CutoutPage(val page: OneClickCutoutActivity) {
        val cutout = ViewModelProvider(page)[OneClickCutoutViewModel::class.java]
        val engine get() = cutout.engine
        val root by lazy { AppStart.views(page.window.decorView).first { it is RootForTest } }
        fun step(times: Int) = repeat(times) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            AppStart.layOut(page)
            Thread.sleep(30)
        }
        fun waitFor(done: () -> Boolean) = (0 until 200).any { done().also { if (!it) step(1) } }
        fun click(text: String) = AppStart.nodes(page).first {
            it.config.getOrNull(SemanticsProperties.Text)?.joinToString { t -> t.text } == text && it.config.contains(SemanticsActions.OnClick)
        }.config[SemanticsActions.OnClick].action!!.invoke()
        /** A touch on the canvas at the picture's point (x, y). */
        fun touch(action: Int, x: Float, y: Float) {
            val point = floatArrayOf(x, y)
            engine.canvasMatrix.mapPoints(point)
            val origin = engine.layoutCoordinates!!.positionInRoot()
            screen(action, point[0] + origin.x, point[1] + origin.y)
        }
        fun node(text: String) = AppStart.nodes(page).firstOrNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString { t -> t.text } == text }
        /** The background tool (the tool bar scrolled to its end) on the server's category (the stand-in's "Plain"). */
        fun openBackground(): BackgroundController {
            AppStart.nodes(page).last { it.config.contains(SemanticsActions.ScrollBy) }.config[SemanticsActions.ScrollBy].action!!.invoke(1000f, 0f)
            step(10)
            click("Background")
            step(20)
            assertTrue(waitFor { node("Plain") != null })
            step(20)
            click("Plain")
            step(20)
            return cutout.mode as BackgroundController
        }
        /** The middle of the first cell of the category's page (below the category row; padding 18 by 13 dp, cells of 56 dp and more). */
        fun firstCell(): Offset {
            val row = node("Plain")!!
            val dp = page.resources.displayMetrics.density
            return Offset(46 * dp, row.positionInRoot.y + row.size.height + 5 * dp + 41 * dp)
        }
        /** What the canvas shows: the background, then the subject. */
        fun shown(): Bitmap = engine.layoutCoordinates!!.size.let { size -> Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888) }.also {
            engine.drawLayers(Canvas(it))
        }
        /** A touch on the page's window at (x, y). */
        fun screen(action: Int, x: Float, y: Float) {
            val time = SystemClock.uptimeMillis()
            root.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
            step(2)
        }
    }

    private fun openCutout(): CutoutPage {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val home = AppStart.toMainScreen()
        // The home's function list: "One-click cutout" opens the eraser on its cutout tool, which asks for a picture.
        val functions = home.findViewById<RecyclerView>(R.id.function_list)
        val name = home.getString(com.ralbenex.commont.R.string.function_one_click_cutout)
        (0 until functions.adapter!!.itemCount).map { functions.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { AppStart.views(it).any { view -> (view as? android.widget.TextView)?.text == name } }.performClick()
        idle()
        val eraser = Robolectric.buildActivity(PhotoEraserActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        assertTrue(AppStart.settleUntil { shadowOf(eraser).peekNextStartedActivityForResult() != null })
        // Blue on the left half, orange on the right.
        AppStart.answerSystemPicker(eraser, AppStart.putPicture("subject.png", 320, 240))
        val app = shadowOf(RuntimeEnvironment.getApplication())
        assertTrue(AppStart.settleUntil { app.peekNextStartedActivity()?.component?.className == OneClickCutoutActivity::class.java.name })
        ShadowChoreographer.setPaused(true)
        return CutoutPage(Robolectric.buildActivity(OneClickCutoutActivity::class.java, app.nextStartedActivity).setup().get()).apply {
            assertTrue(waitFor { cutout.engine.getSourceBitmap() != null })
            step(50)
        }
    }

    @Test
    fun magicWandMakesTheMaskAndARestorationStrokeChangesIt(): Unit = with(openCutout()) {
        fun alpha(x: Int, y: Int) = engine.imageDrawProxy.bitmap!!.let { it.getPixel(x * it.width / 320, y * it.height / 240) ushr 24 }

        // Magic: a tap on the blue half picks its colour; leaving the tool makes what is left (the orange half) the mask.
        click("Magic")
        step(20)
        assertTrue(cutout.mode.toString(), cutout.mode is MagicController)
        // The wand picks above the finger, by its offset slider's default (250 px): the finger goes that far lower.
        touch(MotionEvent.ACTION_DOWN, 80f, 370f)
        touch(MotionEvent.ACTION_UP, 80f, 370f)
        assertTrue(waitFor { wandPreview(cutout.mode)?.let { it.getPixel(80 * it.width / 320, 120 * it.height / 240) ushr 24 } == 0 })
        step(20)
        click("Restoration")
        step(20)
        assertNotNull(engine.imageDrawProxy.bitmap)
        assertEquals(listOf(0, 255), listOf(alpha(80, 120), alpha(240, 120)))
        // Restoration: a stroke across the blue half brings part of it back into the mask (its soft brush lands
        // higher than the finger here, so the test looks down the whole column), and the orange half stays.
        touch(MotionEvent.ACTION_DOWN, 20f, 120f)
        for (x in 30..140 step 10) touch(MotionEvent.ACTION_MOVE, x.toFloat(), 120f)
        touch(MotionEvent.ACTION_UP, 140f, 120f)
        step(20)
        assertTrue((0 until 240 step 4).sumOf { alpha(80, it) } > 0)
        assertEquals(255, alpha(240, 120))

        // The shared colour picker (job 36), from the background tool's colour page (its palette button, the page's first
        // item): on its sliders tab a hex colour typed into the hex field and confirmed becomes the picture's background.
        AppStart.nodes(page).last { it.config.contains(SemanticsActions.ScrollBy) }.config[SemanticsActions.ScrollBy].action!!.invoke(1000f, 0f)
        step(10)
        click("Background")
        step(20)
        click(page.getString(com.telsatec.oneclickcutout.R.string.one_color))
        step(20)
        val tabs = AppStart.nodes(page).first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString { t -> t.text } == page.getString(com.telsatec.oneclickcutout.R.string.one_color) }
        AppStart.nodes(page).filter { it.config.contains(SemanticsActions.OnClick) && it.size.width > 0 && it.positionInRoot.y >= tabs.positionInRoot.y + tabs.size.height }
            .minWith(compareBy({ it.positionInRoot.y }, { it.positionInRoot.x })).config[SemanticsActions.OnClick].action!!.invoke()
        step(20)
        val sheet = AppStart.views(org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView).first { it is RootForTest } as RootForTest
        fun sheetNodes() = sheet.also { it.measureAndLayoutForTest() }.semanticsOwner.getAllSemanticsNodes(true)
        fun sheetClick(node: androidx.compose.ui.semantics.SemanticsNode) =
            generateSequence(node) { it.parent }.first { it.config.contains(SemanticsActions.OnClick) }.config[SemanticsActions.OnClick].action!!.invoke()
        sheetClick(sheetNodes().first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString { t -> t.text } == page.getString(com.ralbenex.commont.R.string.sliderCompat) })
        step(5)
        sheetNodes().first { it.config.getOrNull(SemanticsProperties.EditableText)?.text?.length == 6 }
            .config[SemanticsActions.SetText].action!!.invoke(androidx.compose.ui.text.AnnotatedString("1e90ff"))
        step(5)
        val title = sheetNodes().first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString { t -> t.text } == page.getString(com.ralbenex.commont.R.string.color) }
        sheetClick(sheetNodes().filter { it.config.contains(SemanticsActions.OnClick) && it.positionInRoot.y < title.positionInRoot.y + title.size.height }.maxBy { it.positionInRoot.x })
        step(20)
        assertEquals(androidx.compose.ui.graphics.Color(0xFF1E90FF), (cutout.engine.background as com.telsatec.oneclickcutout.controller.background.ColorMaterial).color)
    }

    /** Job 7: a tap on a picture of the server's category makes it the background; the alpha slider, dragged left,
     *  lets it show through the picture on the canvas. */
    @Test
    fun aServerBackgroundShowsThroughTheAlphaSlider(): Unit = with(openCutout()) {
        openBackground()
        val cell = firstCell()
        screen(MotionEvent.ACTION_DOWN, cell.x, cell.y)
        screen(MotionEvent.ACTION_UP, cell.x, cell.y)
        assertTrue(waitFor { engine.background is ImageMaterial })
        val before = shown()
        // The slider is above the category row (20 dp padding), its thumb at the right end (alpha 255).
        val dp = page.resources.displayMetrics.density
        val y = node("Plain")!!.positionInRoot.y - 40 * dp
        val right = page.window.decorView.width - 26 * dp
        screen(MotionEvent.ACTION_DOWN, right, y)
        for (x in 1..10) screen(MotionEvent.ACTION_MOVE, right - x * 15 * dp, y)
        screen(MotionEvent.ACTION_UP, right - 150 * dp, y)
        step(10)
        assertTrue("${engine.getAlphaValue()}", engine.getAlphaValue() < 200)
        assertTrue(!shown().sameAs(before))
    }

    /** Job 7: a long press on a picture of the server's category puts it in the collection; the Favourites tab lists it.
     *  The page's start has imported the bundled backgrounds. */
    @Test
    fun aLongPressedBackgroundIsInTheCollection(): Unit = with(openCutout()) {
        // The page's start imported its bundled backgrounds (json/IEBGLocalData.json's class, json/BGLocalData.json's
        // picture) for both regions; the server's answer replaces only its own region's.
        val db = com.ralbenex.database.TelsaTecDatabase.getDatabase(page)
        val local = "file:///android_asset/local/sky.png"
        assertTrue(waitFor { kotlinx.coroutines.runBlocking { (db.getBackgroundIdDao().getIds(true) + db.getBackgroundIdDao().getIds(false)).any { it.className == "plain" && it.classNameUrl == local } && db.getBackgroundDao().findBackground("plain", local, local)?.id == 1 } })
        val tool = openBackground()
        val cell = firstCell()
        screen(MotionEvent.ACTION_DOWN, cell.x, cell.y)
        // Compose times the long press on the real clock.
        Thread.sleep(800)
        step(8)
        screen(MotionEvent.ACTION_UP, cell.x, cell.y)
        step(10)
        click(page.getString(com.ralbenex.commont.R.string.label_collection))
        step(20)
        val favourites = tool.pagingHolder.categoryItems.itemSnapshotList.first { it?.type == 5 }
        assertTrue(waitFor { tool.pagingHolder.getMaterialItemsFor(favourites).itemSnapshotList.any { (it as? ImageMaterial)?.key == 1 } })
    }
}
