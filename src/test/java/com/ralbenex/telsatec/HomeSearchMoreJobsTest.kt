package com.ralbenex.telsatec

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.ralbenex.commont.source.ImageSource
import com.ralbenex.newphotofix.FixPage
import com.ralbenex.newphotofix.ImageFixActivity
import com.ralbenex.photoeraser.PhotoEraserActivity
import com.ralbenex.telsatec.AppStart.idle
import com.ralbenex.telsatec.dialog.PrivacyDialog
import com.telsatec.search.SearchActivity
import com.telsatec.search.SearchViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer

/** The home's further entries: an app link, the pull-down to search, the guide, a saved edit in "your photos", and the search's hot items and history. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeSearchMoreJobsTest {

    @get:Rule
    val server = StandInServer()

    @Before
    fun grant() = shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)

    private fun SemanticsNode.text(): String = config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text } ?: ""

    /** Core 4: a link naming a home function (`?function=`), opened on the launcher, opens that function over the home. */
    @Test
    fun anAppLinkOpensItsFunction() {
        // A fresh process has no activities: the app's activity stack (a static) still holds the earlier tests' pages.
        unnamed.ActivityStack.getStack(unnamed.ActivityStack.instance).clear()
        val app = RuntimeEnvironment.getApplication()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://telsatec.example/open?function=MainFeaturePhotoEraser"), app, SplashActivity::class.java)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, link).setup().get()
        idle(2)
        (ShadowDialog.getLatestDialog() as? PrivacyDialog)?.findViewById<View>(R.id.btn_privacy_agree)?.performClick()
        idle(5)
        val toMain = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, toMain.component?.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get()
        idle(2)
        assertEquals(PhotoEraserActivity::class.java.name, shadowOf(main).nextStartedActivity?.component?.className)
    }

    /** Back on the app's first page while the page it opened is still closing: the first page is the app's top activity. */
    @Test
    fun theFirstPageResumedAgainIsTheTopActivity() {
        val stack = unnamed.ActivityStack.getStack(unnamed.ActivityStack.instance)
        val tracked = stack.toList()
        stack.clear()
        try {
            val tracker = unnamed.ActivityStackTracker()
            val (home, page) = List(2) { Robolectric.buildActivity(android.app.Activity::class.java).get() }
            tracker.onActivityCreated(home, null)
            tracker.onActivityCreated(page, null)
            tracker.onActivityResumed(home)
            assertEquals(home, unnamed.ActivityStack.getTopActivity())
        } finally {
            stack.clear()
            stack.addAll(tracked)
        }
    }

    /** Core 7: a picture saved from photo fix shows in the home's "edit your photos", and a tap opens it in the editor. */
    @Test
    fun aSavedEditShowsInTheHomesPhotos() {
        val picture = AppStart.putPicture("recent.png")
        val home = AppStart.toMainScreen()
        val page = FixPage.open(home, picture, 64)
        FixPage.save(page)
        val saved = FixPage.pictures().last()
        // A device's media provider fills in the written file's size and tells its observers; this host's
        // (FakeMediaProvider) does neither, so the test does what it would.
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        val size = resolver.openInputStream(saved)!!.use { it.readBytes().size }
        resolver.update(saved, android.content.ContentValues().apply { put(android.provider.MediaStore.MediaColumns.SIZE, size) }, null, null)
        resolver.notifyChange(saved, null)
        val photos = home.findViewById<RecyclerView>(R.id.edit_photos_list)
        // Newest first on a device, by the media store's dates, which this host's media store does not stamp: found by its uri.
        val listed = photos.adapter as com.ralbenex.telsatec.yourphoto.YouPhotoAdapter
        assertTrue(AppStart.settleUntil { listed.data.any { it.uri == saved } })
        val at = listed.data.indexOfFirst { it.uri == saved }
        photos.scrollToPosition(at)
        idle()
        photos.findViewHolderForAdapterPosition(at)!!.itemView.performClick()
        idle()
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(ImageFixActivity::class.java.name, opened.component?.className)
        assertEquals(saved, (opened.getParcelableExtra<ImageSource>(ImageFixActivity.IMAGE_SOURCE_EXTRA)!!.base as com.ralbenex.commont.source.UriSource).uri)
    }

    /** Core 8: pulling the home down at its top opens the search page. */
    @Test
    fun aPullDownOpensSearch() {
        val home = AppStart.toMainScreen()
        val layout = home.findViewById<View>(R.id.dropDown_layout)
        val time = SystemClock.uptimeMillis()
        fun touch(action: Int, y: Float) = layout.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, 200f, y, 0))
        touch(MotionEvent.ACTION_DOWN, 100f)
        touch(MotionEvent.ACTION_MOVE, 160f)
        touch(MotionEvent.ACTION_MOVE, 1500f)
        touch(MotionEvent.ACTION_UP, 1500f)
        idle()
        assertEquals(SearchActivity::class.java.name, shadowOf(home).nextStartedActivity?.component?.className)
    }

    /** Core 9: help lays the guide over the home; "next" steps to its second page, back returns, and its enter dismisses it. */
    @Test
    fun theHomeGuideStepsThroughToItsDismissal() {
        val home = AppStart.toMainScreen()
        fun tap(id: Int) { home.findViewById<View>(id).performClick(); idle() }
        fun shown(id: Int) = home.findViewById<View>(id)?.isShown == true
        tap(R.id.ic_help)
        assertTrue(shown(R.id.guide_next))
        tap(R.id.guide_next)
        assertTrue(shown(R.id.guide_enter) && !shown(R.id.guide_next))
        tap(R.id.back)
        assertTrue(shown(R.id.guide_next) && !shown(R.id.guide_enter))
        tap(R.id.guide_next)
        tap(R.id.guide_enter)
        assertNull(home.findViewById(R.id.guide_root))
    }

    /** Ai-video 15: the search page lists its hot items, each opening its tool's picker; a query searched once shows in the history next time, and a tap searches it again. */
    @Test
    fun searchHotItemsAndHistory() {
        val home = AppStart.toMainScreen()
        fun openSearch(): SearchActivity {
            home.findViewById<View>(R.id.btn_search).performClick()
            idle(2)
            return Robolectric.buildActivity(SearchActivity::class.java, shadowOf(home).nextStartedActivity).setup().get().also { idle() }
        }
        fun chip(page: SearchActivity, text: String) = AppStart.nodes(page).firstOrNull { it.config.contains(SemanticsActions.OnClick) && it.text() == text }

        val page = openSearch()
        val hot = listOf(
            com.telsatec.search.R.string.search_hot_eliminate_stains, com.telsatec.search.R.string.search_hot_crop,
            com.telsatec.search.R.string.search_hot_repair, com.telsatec.search.R.string.search_hot_replace_background,
            com.telsatec.search.R.string.search_hot_filters, com.telsatec.search.R.string.search_hot_body_refinement,
            com.telsatec.search.R.string.search_hot_facial_beauty, com.telsatec.search.R.string.search_hot_adjust_color,
        ).map { page.getString(it) }
        // The chips' row composes what it shows: it is scrolled to each chip first.
        AppStart.layOut(page)
        val row = generateSequence(chip(page, hot[0])) { it.parent }.first { it.config.contains(SemanticsActions.ScrollToIndex) }.id
        for ((index, title) in hot.withIndex()) {
            AppStart.nodes(page).first { it.id == row }.config[SemanticsActions.ScrollToIndex].action!!.invoke(index)
            idle()
            AppStart.layOut(page)
            val item = chip(page, title)
            assertNotNull(title, item)
            item!!.config[SemanticsActions.OnClick].action!!.invoke()
            idle()
            assertNotNull(title, shadowOf(page).nextStartedActivityForResult ?: shadowOf(page).nextStartedActivity)
            while (shadowOf(page).nextStartedActivity != null) Unit
        }

        AppStart.nodes(page).first { it.config.contains(SemanticsActions.SetText) }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("collage"))
        idle()
        AppStart.nodes(page).first { it.config.contains(SemanticsActions.OnImeAction) }.config[SemanticsActions.OnImeAction].action!!.invoke()
        idle()
        page.finish()

        val again = openSearch()
        val model = ViewModelProvider(again)[SearchViewModel::class.java]
        assertTrue(AppStart.settleUntil { AppStart.layOut(again); chip(again, "collage") != null })
        chip(again, "collage")!!.config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(AppStart.settleUntil { model.searchResult.value?.routeRepositoryMap?.keys?.any { it.tag == 3 } == true })
    }
}
