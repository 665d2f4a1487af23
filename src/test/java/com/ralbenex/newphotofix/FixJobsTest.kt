package com.ralbenex.newphotofix

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.ContentUris
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.core.content.IntentCompat
import androidx.core.view.children
import com.ralbenex.exporter.fragment.export.ExportImageFragment
import com.ralbenex.newphotofix.ui.PhotoFixView
import com.ralbenex.telsatec.AppStart
import com.ralbenex.telsatec.AppTestRunner
import com.ralbenex.telsatec.R
import com.ralbenex.telsatec.TestPicture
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

/** Photo fix, collage and save, each from the started app on pictures the run puts into the media store. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [TestPicture.ShadowOsDup::class])
class FixJobsTest {

    @Test
    fun photoFixFromTheHomeChangesThePictureAndSavesIt() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val stored = AppStart.putPicture("fix.png", 320, 240)
        val main = AppStart.toMainScreen()
        main.findViewById<View>(R.id.iv_function_photo_fix).performClick()
        AppStart.idle()
        val page = Robolectric.buildActivity(ImageFixActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        AppStart.idle()
        val picker = shadowOf(page).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(stored))
        val fragment = page.fragment!!
        assertTrue(AppStart.settleUntil { runCatching { fragment.captureCanvasBitmap().width > 1 }.getOrDefault(false) })
        val before = fragment.captureCanvasBitmap().copy(Bitmap.Config.ARGB_8888, false)

        // The paint tool from the bottom bar (scrolled to it, then tapped by its title); a stroke across the picture.
        tapText(page, page.getString(com.ralbenex.newphotofix.R.string.imagefix_main_paint), scrollTo = 11)
        val canvas = page.findViewById<ViewGroup>(android.R.id.content).descendants().filterIsInstance<PhotoFixView>().first()
        val tool = canvas.currentController as unnamed.ImageDrawFragment
        val shown = tool.getImageFixContent().getMappedRect()
        val start = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float, step: Long) = canvas.dispatchTouchEvent(
            MotionEvent.obtain(start, start + step * 16, action, shown.left + x * shown.width(), shown.centerY(), 0))
        touch(MotionEvent.ACTION_DOWN, 0.2f, 0)
        for (i in 1..12) touch(MotionEvent.ACTION_MOVE, 0.2f + i * 0.05f, i.toLong())
        touch(MotionEvent.ACTION_UP, 0.8f, 13)
        // The brush's first colour is white: the stroke crosses the picture's middle.
        assertTrue(AppStart.settleUntil { fragment.captureCanvasBitmap().getPixel(160, 120) == Color.WHITE })
        assertEquals(before.getPixel(160, 20), fragment.captureCanvasBitmap().getPixel(160, 20))

        // The tool's submit, then the page's (what the top bar's submit buttons call) opens the export page.
        tool.tryUnlock()
        AppStart.settle()
        fragment.getEditHistoryController()!!.onNext()
        AppStart.settle()
        val export = page.supportFragmentManager.fragments.filterIsInstance<ExportImageFragment>().single()

        // Its save button writes the picture into the media store, stroke and all.
        val resolver = app.contentResolver
        val saved = { resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media._ID)!!
            .use { c -> (0 until c.count).map { c.moveToPosition(it); ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID))) } } }
        tapText(page, page.getString(com.ralbenex.exporter.R.string.save_function_save))
        assertTrue(AppStart.settleUntil { saved().size == 2 })
        val file = resolver.openInputStream(saved().last { it != stored })!!.use { BitmapFactory.decodeStream(it) }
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

    /** Taps the Compose element that shows [text], scrolling the page's lists to [scrollTo] as the user would. */
    private fun tapText(page: Activity, text: String, scrollTo: Int = 0) {
        fun nodes() = page.window.decorView.descendants().filterIsInstance<RootForTest>()
            .flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }.toList()
        var node: SemanticsNode? = null
        assertTrue(text, AppStart.settleUntil {
            nodes().filter { it.config.contains(SemanticsActions.ScrollToIndex) }
                .forEach { it.config[SemanticsActions.ScrollToIndex].action!!.invoke(scrollTo) }
            node = nodes().firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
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
