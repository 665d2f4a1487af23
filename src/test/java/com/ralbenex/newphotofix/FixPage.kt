package com.ralbenex.newphotofix

import android.app.Activity
import android.content.ContentUris
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.ralbenex.telsatec.AppStart
import com.ralbenex.exporter.fragment.export.ExportImageFragment
import com.ralbenex.telsatec.R
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The photo-fix page's steps the fix tests share: open it from the home, tap a listed item, save what it shows. */
object FixPage {
    /** Photo fix from [home]'s featured image, on [picture] (the system picker's answer), once its canvas shows it [width] wide. */
    fun open(home: Activity, picture: Uri, width: Int): ImageFixActivity {
        home.findViewById<View>(R.id.iv_function_photo_fix).performClick()
        AppStart.idle()
        val page = Robolectric.buildActivity(ImageFixActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        AppStart.idle()
        AppStart.answerSystemPicker(page, picture)
        val fragment = page.fragment!!
        // Read only once the page has bound its content (its top bar's buttons are composed then): a read while the page
        // still restores it on its IO thread makes a second content, which the page's history would not edit. The bar's
        // ComposeView has a child from the start, so its buttons tell, not its child count.
        fun top() = page.findViewById<android.view.ViewGroup>(com.ralbenex.newphotofix.R.id.cv_top_function)
        fun bound() = top()?.let { AppStart.layOut(page); AppStart.views(it) }.orEmpty().filterIsInstance<RootForTest>()
            .any { root -> root.semanticsOwner.getAllSemanticsNodes(true).any { it.config.contains(SemanticsActions.OnClick) } }
        assertTrue(AppStart.settleUntil { fragment.view != null && bound() && runCatching { fragment.captureCanvasBitmap().width == width }.getOrDefault(false) })
        return page
    }

    /**
     * Taps the item titled [text], the [index]th of its list. The page's rows compose after the picture has loaded,
     * and a lazy row's scroll lands only when the main thread runs: so each round lays the page out (as a frame
     * would; this host draws nothing), looks, and else scrolls the lists to [index] once, to land before the next look.
     */
    fun tapListed(page: Activity, text: String, index: Int) {
        fun find() = AppStart.nodes(page).firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
        assertTrue(text, AppStart.settleUntil {
            AppStart.layOut(page)
            find() != null || false.also {
                AppStart.nodes(page).filter { it.config.contains(SemanticsActions.ScrollToIndex) }
                    .forEach { node -> runCatching { node.config[SemanticsActions.ScrollToIndex].action!!.invoke(index) } }
            }
        })
        generateSequence(find()!!) { it.parent }.first { it.config.contains(SemanticsActions.OnClick) }.config[SemanticsActions.OnClick].action!!.invoke()
        AppStart.settle()
    }

    /** The media store's pictures, oldest first. */
    fun pictures(): List<Uri> = RuntimeEnvironment.getApplication().contentResolver
        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media._ID)!!
        .use { c -> (0 until c.count).map { c.moveToPosition(it); ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0)) } }

    /** The page's submit (what the top bar's submit calls) opens the export page, whose save writes the picture: read back. */
    fun save(page: ImageFixActivity): Bitmap {
        page.fragment!!.getEditHistoryController()!!.onNext()
        AppStart.settle()
        page.supportFragmentManager.fragments.filterIsInstance<ExportImageFragment>().single()
        val before = pictures().size
        tapListed(page, page.getString(com.ralbenex.exporter.R.string.save_function_save), 0)
        assertTrue(AppStart.settleUntil { pictures().size == before + 1 })
        return RuntimeEnvironment.getApplication().contentResolver.openInputStream(pictures().last())!!.use { BitmapFactory.decodeStream(it) }
    }
}
