package com.ralbenex.newphotofix

import android.app.Activity
import android.net.Uri
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.ralbenex.telsatec.AppStart
import com.ralbenex.telsatec.R
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The photo-fix page's steps the fix tests share: open it from the home, tap a listed item. */
object FixPage {
    /** Photo fix from [home]'s featured image, on [picture] (the system picker's answer), once its canvas shows it [width] wide. */
    fun open(home: Activity, picture: Uri, width: Int): ImageFixActivity {
        home.findViewById<View>(R.id.iv_function_photo_fix).performClick()
        AppStart.idle()
        val page = Robolectric.buildActivity(ImageFixActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        AppStart.idle()
        AppStart.answerSystemPicker(page, picture)
        val fragment = page.fragment!!
        // Read only once the page has its view: content made earlier is cached without the page's event handler.
        assertTrue(AppStart.settleUntil { fragment.view != null && runCatching { fragment.captureCanvasBitmap().width == width }.getOrDefault(false) })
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
}
