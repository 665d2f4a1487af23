/*
 * Runs the app end to end, from the main screen through search, the picker, the collage page and
 * the save page, using five single-colour pictures. Robolectric only records started activities,
 * so each page is built by hand from the intent that the page before it started. The picker's
 * result is handed back to search by hand. At the end the newest media-store picture is decoded,
 * and each colour is looked for at the middles of five columns.
 */
package com.ralbenex.newphotofix

import android.Manifest
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import com.ralbenex.album.GalleryActivity
import com.ralbenex.album.GalleryViewModel
import com.ralbenex.exporter.SaveActivity
import com.ralbenex.newphotofix.FixPage.pictures
import com.ralbenex.puzzle.PuzzleActivity
import com.ralbenex.puzzle.PuzzleViewModel
import com.ralbenex.telsatec.AppStart
import com.ralbenex.telsatec.AppTestRunner
import com.ralbenex.telsatec.R
import com.ralbenex.telsatec.TestPicture
import com.telsatec.search.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import unnamed.FeatureListManager
import unnamed.Router

/** A collage of five pictures (the layout file held layouts for two to four only), picked and saved from the started app. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A tall screen: the picker's tray of picked pictures sits over the grid's lower rows on the default one.
@Config(shadows = [TestPicture.ShadowOsDup::class], qualifiers = "h1000dp")
class FixCollageFiveJobsTest {

    @Test
    fun fivePicturesMakeACollageWithEachInItsCell() {
        val app = RuntimeEnvironment.getApplication()
        // The picker needs these permissions to list the pictures placed in the media store.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val colours = listOf(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA)
        // Each picture is filled with one colour, so a pixel sampled later shows which picture
        // landed in a cell.
        colours.forEachIndexed { i, c -> AppStart.putPicture("p$i.png", 200, 200) { drawColor(c) } }
        val main = AppStart.toMainScreen()
        main.findViewById<View>(R.id.btn_search).performClick()
        AppStart.idle()
        // The intent recorded from the search button's click is used to build the search page.
        val search = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The router's map holds the FeatureListManager under "ROUTING_NULL_KEY". single fails the
        // test unless exactly one route has tag 3.
        val functions = Router.builder().module("Main").action("GetRouteRepository").build().call().map!!["ROUTING_NULL_KEY"] as FeatureListManager
        functions.applyItem(search, functions.getRouteGroup().routes.single { it.tag == 3 }) {}
        AppStart.idle()

        // The app's picker: the five pictures' cells, each tapped by its name, then "Next".
        val request = shadowOf(search).nextStartedActivityForResult
        // The for-result request is kept so that its intent can go back to search after the picker
        // closes.
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java, request.intent).setup().get()
        val selected = ViewModelProvider(gallery)[GalleryViewModel::class.java].selectedFiles
        // Picture i is tapped only while i pictures are selected. A retry after the tap has
        // counted does not tap again, so the pictures are picked once each and in order. The
        // message names the picture that failed.
        for (i in colours.indices) assertTrue("p$i", AppStart.settleUntil {
            AppStart.layOut(gallery)
            // The cell is found by a content description containing the file name. Its bounds are
            // relative to the Compose root, so the root's window position is added before the
            // touch.
            if (selected.size == i) AppStart.nodes(gallery).firstOrNull { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("p$i.png") == true }
                ?.boundsInRoot?.let { cell ->
                    val at = IntArray(2).also { AppStart.views(gallery.window.decorView).first { v -> v is RootForTest }.getLocationInWindow(it) }
                    val time = SystemClock.uptimeMillis()
                    // A down and an up 50 ms apart at the cell's centre make one tap.
                    for ((a, t) in listOf(MotionEvent.ACTION_DOWN to 0L, MotionEvent.ACTION_UP to 50L))
                        gallery.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time + t, a, at[0] + cell.center.x, at[1] + cell.center.y, 0))
                    AppStart.settle(5)
                }
            // The step is done once the selection has grown to i + 1.
            selected.size == i + 1
        })
        tapText(gallery, gallery.getString(com.ralbenex.album.R.string.album_next))
        // The picker's result code and intent are delivered to search as if the picker had
        // returned them.
        shadowOf(search).receiveResult(request.intent, shadowOf(gallery).resultCode, shadowOf(gallery).resultIntent)
        AppStart.idle()

        // The collage lays the five out in the five-picture layout; its save button (the head's right-hand one) opens
        // the save page, whose save writes the collage into the media store.
        val puzzle = Robolectric.buildActivity(PuzzleActivity::class.java, shadowOf(search).nextStartedActivity).setup().get()
        val model = ViewModelProvider(puzzle)[PuzzleViewModel::class.java]
        assertEquals("5a", model.layoutState.value?.name)
        // Waits until every one of the five shapes has its bitmap loaded.
        assertTrue(AppStart.settleUntil { AppStart.layOut(puzzle); model.shapes.value!!.count { it.bitmap != null } == 5 })
        // Among clickable nodes whose top is under 100 px, the one furthest to the right is taken
        // as the head's save button.
        AppStart.nodes(puzzle).filter { it.config.contains(SemanticsActions.OnClick) && it.boundsInRoot.top < 100f }
            .maxBy { it.boundsInRoot.left }.config[SemanticsActions.OnClick].action!!.invoke()
        var toSave: Intent? = null
        assertTrue(AppStart.settleUntil {
            // Drains the app's started activities until one targets SaveActivity; generateSequence
            // stops at the first null, and other intents are dropped.
            toSave = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == SaveActivity::class.java.name }
            toSave != null
        })
        val savePage = Robolectric.buildActivity(SaveActivity::class.java, toSave).setup().get()
        AppStart.settle()
        tapText(savePage, savePage.getString(com.ralbenex.exporter.R.string.save_function_save))
        // Five source pictures plus the saved collage make six.
        assertTrue(AppStart.settleUntil { pictures().size == 6 })

        // Each of the five colours fills a cell of the saved collage (five columns), each at its cell's middle.
        val collage = app.contentResolver.openInputStream(pictures().last())!!.use { BitmapFactory.decodeStream(it) }
        // Samples the middle row at the centres of five equal columns. For a width of 1000 these
        // are x = 100, 300, 500, 700 and 900.
        val cells = (0 until 5).map { collage.getPixel(collage.width * (2 * it + 1) / 10, collage.height / 2) }
        // Each colour must match some sample with every channel within 40; the order of the cells
        // is not checked.
        for (c in colours) assertTrue("${Integer.toHexString(c)} in ${cells.map(Integer::toHexString)}", cells.any { p ->
            listOf(Color::red, Color::green, Color::blue).all { Math.abs(it(p) - it(c)) < 40 }
        })
    }

    /** Taps the Compose element that shows [text]. */
    private fun tapText(page: android.app.Activity, text: String) {
        // Waits until a node shows exactly text, then walks up to the nearest clickable ancestor
        // and runs its click action.
        var node: androidx.compose.ui.semantics.SemanticsNode? = null
        assertTrue(text, AppStart.settleUntil {
            AppStart.layOut(page)
            node = AppStart.nodes(page).firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
            node != null
        })
        // If no ancestor has OnClick, node becomes null and the !! on the next line fails the
        // test.
        while (node != null && !node!!.config.contains(SemanticsActions.OnClick)) node = node!!.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        AppStart.settle()
    }
}
