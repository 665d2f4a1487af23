package com.ralbenex.telsatec

import android.Manifest
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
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
import com.ralbenex.aiartist.AIArtistActivity
import com.ralbenex.photoeraser.PhotoEraserActivity
import com.ralbenex.telsatec.morefeatures.MoreFeaturesAdapter
import com.tencent.mmkv.MMKV
import com.ralbenex.telsatec.AppStart.idle
import com.telsatec.oneclickcutout.OneClickCutoutActivity
import com.telsatec.oneclickcutout.OneClickCutoutViewModel
import java.time.Duration
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.StandInServer
import com.telsatec.oneclickcutout.controller.background.UriImageMaterial
import unnamed.DrawableDrawProxy
import unnamed.PrivacyStore
import unnamed.RegionErasureController

/**
 * More AI-part jobs from the started app, past what `AiJobsTest` and `CutoutRefineJobsTest` drive: the cutout's region
 * eraser on a mask the magic wand made (the cutout service's key is hidden), its outline stroke and its background from the album, and AI painting from a photo, whose
 * service token is hidden.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [TestPicture.ShadowOsSeek::class], qualifiers = "w360dp-h800dp")
class AiMoreJobsTest {

    @get:Rule
    val server = StandInServer()

    @Test
    fun cutoutRegionEraseAndPictureBackgroundThenPaintingFromAPhoto() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        app.grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val home = AppStart.toMainScreen()
        val functions = home.findViewById<RecyclerView>(R.id.function_list)
        val name = home.getString(com.ralbenex.commont.R.string.function_one_click_cutout)
        (0 until functions.adapter!!.itemCount).map { functions.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { AppStart.views(it).any { view -> (view as? android.widget.TextView)?.text == name } }.performClick()
        idle()
        val eraser = Robolectric.buildActivity(PhotoEraserActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        assertTrue(AppStart.settleUntil { shadowOf(eraser).peekNextStartedActivityForResult() != null })
        AppStart.answerSystemPicker(eraser, AppStart.putPicture("subject.png", 320, 240))
        assertTrue(AppStart.settleUntil { app.peekNextStartedActivity()?.component?.className == OneClickCutoutActivity::class.java.name })
        ShadowChoreographer.setPaused(true)
        val page = Robolectric.buildActivity(OneClickCutoutActivity::class.java, app.nextStartedActivity).setup().get()
        val cutout = ViewModelProvider(page)[OneClickCutoutViewModel::class.java]
        fun step(times: Int) = repeat(times) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            AppStart.layOut(page)
            Thread.sleep(30)
        }
        fun waitFor(done: () -> Boolean) = (0 until 200).any { done().also { if (!it) step(1) } }
        fun click(text: String) = AppStart.nodes(page).first {
            it.config.getOrNull(SemanticsProperties.Text)?.joinToString { t -> t.text } == text && it.config.contains(SemanticsActions.OnClick)
        }.config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(waitFor { cutout.engine.getSourceBitmap() != null })
        step(50)
        val engine = cutout.engine
        val root = AppStart.views(page.window.decorView).first { it is RootForTest }
        fun touch(action: Int, x: Float, y: Float) {
            val point = floatArrayOf(x, y)
            engine.canvasMatrix.mapPoints(point)
            val origin = engine.layoutCoordinates!!.positionInRoot()
            val time = SystemClock.uptimeMillis()
            root.dispatchTouchEvent(MotionEvent.obtain(time, time, action, point[0] + origin.x, point[1] + origin.y, 0))
            step(2)
        }
        fun alpha(x: Int, y: Int) = engine.imageDrawProxy.bitmap!!.let { it.getPixel(x * it.width / 320, y * it.height / 240) ushr 24 }
        // The mask: the magic wand picks the blue half out (as in CutoutRefineJobsTest), the orange half stays.
        click("Magic")
        step(20)
        touch(MotionEvent.ACTION_DOWN, 80f, 370f)
        touch(MotionEvent.ACTION_UP, 80f, 370f)
        assertTrue(waitFor { wandPreview(cutout.mode)?.let { it.getPixel(80 * it.width / 320, 120 * it.height / 240) ushr 24 } == 0 })
        step(20)

        // Region erasure: the brush sits its offset slider's lift above the finger (as its cursor shows), so the finger
        // strokes that far below the top of the orange half; the region around the stroke is erased, the rest kept.
        click("Region erasure")
        step(20)
        assertTrue(cutout.mode.toString(), cutout.mode is RegionErasureController)
        assertEquals(255, alpha(240, 120))
        val lift = (cutout.mode as RegionErasureController).getOrCreateProxy().brush.blurRadius
        touch(MotionEvent.ACTION_DOWN, 240f, 10f + lift)
        for (y in 20..50 step 10) touch(MotionEvent.ACTION_MOVE, 240f, y + lift)
        touch(MotionEvent.ACTION_UP, 240f, 50f + lift)
        step(40)
        assertEquals(listOf(0, 0, 255, 255), listOf(alpha(240, 10), alpha(240, 100), alpha(240, 220), alpha(300, 230)))
        // A tap on the picture folds the tool's sliders away, and a second tap brings them back.
        fun slidersShow() = AppStart.nodes(page).any { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == "Offset" } == true }
        assertTrue(slidersShow())
        for (shown in listOf(false, true)) {
            touch(MotionEvent.ACTION_DOWN, 240f, 30f)
            touch(MotionEvent.ACTION_UP, 240f, 30f)
            step(20)
            assertEquals(shown, slidersShow())
        }
        // Outline stroke: its first style, in the first colour; leaving the tool draws the outline round the subject
        // (the picture's left edge of the orange half, where the mask was clear).
        AppStart.nodes(page).last { it.config.contains(SemanticsActions.ScrollBy) }.config[SemanticsActions.ScrollBy].action!!.invoke(1000f, 0f)
        step(10)
        click("Stroke")
        step(40)
        assertEquals(0, alpha(159, 200))
        val tab = AppStart.nodes(page).first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString { t -> t.text } == "Stroke" }
        AppStart.nodes(page).filter { it.config.contains(SemanticsActions.OnClick) && it.boundsInRoot.bottom <= tab.boundsInRoot.top && it.boundsInRoot.bottom > tab.boundsInRoot.top - 150 }
            .sortedBy { it.boundsInRoot.left }[1].config[SemanticsActions.OnClick].action!!.invoke()
        step(40)
        val colours = page.resources.obtainTypedArray(com.telsatec.oneclickcutout.R.array.one_click_color_array)
        val first = colours.getColor(0, 0)
        colours.recycle()
        click("Background")
        step(30)
        val picture = (engine.imageDrawProxy.layer as unnamed.BitmapLayer).bitmap
        assertEquals(listOf(first, 255), listOf(picture.getPixel(159, 200), alpha(159, 200)))
        assertEquals(0xFFFF9933.toInt(), picture.getPixel(200, 200))
        // Background (open now): "Import image" asks the system picker, whose picture becomes the cutout's background.
        click(page.getString(com.telsatec.oneclickcutout.R.string.one_import_image) + "+")
        step(10)
        val backdrop = AppStart.putPicture("background.png", 200, 100)
        AppStart.answerSystemPicker(page, backdrop)
        assertTrue(waitFor { (engine.background as? UriImageMaterial)?.uri == backdrop })
        assertEquals(200, ((engine.maskProxy.layer as DrawableDrawProxy).drawable as android.graphics.drawable.BitmapDrawable).bitmap.width)
        page.finish()
        ShadowChoreographer.setPaused(false)

        // AI painting from a photo: a member (the test's own call), online; the home's more-features row opens it.
        PrivacyStore.token = "member"
        MMKV.mmkvWithID("account_data_meter").encode("perMem", true)
        val connectivity = home.getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        app.clearNextStartedActivities()
        val more = home.findViewById<RecyclerView>(R.id.more_features_list)
        val painting = (0 until more.adapter!!.itemCount).first { (more.adapter as MoreFeaturesAdapter).getItem(it).type == 5 }
        more.scrollToPosition(painting)
        idle()
        more.findViewHolderForAdapterPosition(painting)!!.itemView.performClick()
        assertTrue(AppStart.settleUntil { app.peekNextStartedActivity()?.component?.className == AIArtistActivity::class.java.name })
        ShadowChoreographer.setPaused(true)
        val artist = Robolectric.buildActivity(AIArtistActivity::class.java, app.nextStartedActivity).setup().get()
        fun artistStep(times: Int) = repeat(times) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            AppStart.layOut(artist)
            Thread.sleep(30)
        }
        artistStep(30)
        // The photo page (the first): its go button, the AI notice agreed to, then a picture from the system picker.
        val title = AppStart.nodes(artist).first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString { t -> t.text } == artist.getString(com.ralbenex.aiartist.R.string.ai_img_img_title) }
        AppStart.nodes(artist).filter { it.config.contains(SemanticsActions.OnClick) && it.boundsInRoot.top >= title.boundsInRoot.bottom }
            .minBy { it.boundsInRoot.top }.config[SemanticsActions.OnClick].action!!.invoke()
        artistStep(20)
        val notice = ShadowDialog.getLatestDialog()
        assertTrue(notice.isShowing)
        (AppStart.views(notice.window!!.decorView).first { it is RootForTest } as RootForTest).semanticsOwner.getAllSemanticsNodes(true)
            .first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString { t -> t.text } == "Agree" && it.config.contains(SemanticsActions.OnClick) }
            .config[SemanticsActions.OnClick].action!!.invoke()
        artistStep(20)
        AppStart.answerSystemPicker(artist, AppStart.putPicture("face.png", 320, 240))
        // The painting service's token is hidden: the page shows the failure.
        val failed = artist.getString(com.ralbenex.aiartist.R.string.ai_generate_error)
        assertTrue((0 until 200).any { AppStart.nodes(artist).any { n -> n.config.getOrNull(SemanticsProperties.Text)?.joinToString { t -> t.text } == failed }.also { if (!it) { artistStep(1); Thread.sleep(70) } } })
    }
}
