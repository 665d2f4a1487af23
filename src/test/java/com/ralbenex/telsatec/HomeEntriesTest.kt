package com.ralbenex.telsatec

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.ralbenex.account.UserCenterActivity
import com.ralbenex.account.activity.OpenVipActivity
import com.ralbenex.account.subscribe.discount.DiscountPayActivity
import com.ralbenex.album.manager.AlbumsManagerFragment
import androidx.recyclerview.widget.RecyclerView
import com.ralbenex.album.GalleryActivity
import com.ralbenex.commont.signin.InviteFriendsDialog
import com.ralbenex.commont.signin.SignInDialog
import com.ralbenex.newphotofix.ImageFixActivity
import com.ralbenex.photoeraser.PhotoEraserActivity
import com.ralbenex.telsatec.AppStart.idle
import com.ralbenex.telsatec.morefeatures.MoreFeaturesAdapter
import com.ralbenex.beautycamera.BeautyCameraCameraActivity
import com.ralbenex.photorecover.PhotoRecoverActivity
import com.ralbenex.puzzle.PuzzleActivity
import com.telsatec.search.SearchActivity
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
import org.robolectric.shadows.ShadowDialog
import unnamed.Response2
import unnamed.Router

/** From the started app, each home entry opens its page, or what its page asks for first (the picker, a dialog). */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeEntriesTest {
    /** The stand-in for the app's servers: the tutorials row loads from it. */
    @get:Rule
    val server = standin.StandInServer()

    @Test
    fun homeEntriesAndRoutesOpenTheirPages() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val main = AppStart.toMainScreen()
        fun tap(view: View): String? {
            view.performClick()
            idle()
            return shadowOf(main).nextStartedActivity?.component?.className
        }

        // The tutorials row (its last item, "all tutorials") opens the tutorials page over the home.
        val tutorials = main.findViewById<RecyclerView>(R.id.tutorial_list)
        assertTrue(AppStart.settleUntil { (tutorials.adapter?.itemCount ?: 0) > 0 })
        tutorials.findViewHolderForAdapterPosition(tutorials.adapter!!.itemCount - 1)!!.itemView.performClick()
        idle()
        assertTrue(main.topFragment is com.ralbenex.tutorial.TutorialFragment)
        main.onBackPressedDispatcher.onBackPressed()
        idle()

        // The featured images; the portrait tools pick a picture first.
        assertEquals(PhotoEraserActivity::class.java.name, tap(main.findViewById(R.id.iv_function_photo_eraser)))
        assertEquals(ImageFixActivity::class.java.name, tap(main.findViewById(R.id.iv_function_photo_fix)))
        assertEquals(GalleryActivity::class.java.name, tap(main.findViewById(R.id.iv_function_portrait_beauty)))
        assertEquals(SearchActivity::class.java.name, tap(main.findViewById(R.id.btn_search)))

        // Every item of the function list opens a page.
        val functions = main.findViewById<RecyclerView>(R.id.function_list)
        assertTrue(functions.adapter!!.itemCount > 0)
        for (position in 0 until functions.adapter!!.itemCount) {
            assertNotNull(tap(functions.findViewHolderForAdapterPosition(position)!!.itemView))
        }

        // The sign-in card shows its dialog.
        main.findViewById<View>(R.id.sign_in_image).performClick()
        idle()
        assertTrue(ShadowDialog.getLatestDialog() is SignInDialog && ShadowDialog.getLatestDialog().isShowing)

        // The routes BaseApp registers reach their pages.
        val routes = mapOf(
            "Body" to "DefaultAction", "Fix" to "DefaultAction", "AIPainting" to "DefaultAction", "Save" to "SaveAction",
            "Eraser" to "DefaultAction", "User" to "UserVip", "Main" to "MainActivity", "Video" to "DefaultAction",
            "OneKeyCutout" to "DefaultAction",
        )
        for ((module, action) in routes) {
            val response = Router.builder().module(module).action(action).build().call()
            assertTrue("$module/$action: ${response.code}", response.code != Response2.CODE_NOT_FOUND)
            idle()
            assertNotNull("$module/$action", shadowOf(app).nextStartedActivity)
        }
    }

    @Test
    fun iconsListsAlbumsAndShortcutOpenTheirPages() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        AppStart.putPicture("home.png")
        val main = AppStart.toMainScreen()
        fun started(): String? = (shadowOf(main).nextStartedActivity ?: shadowOf(app).nextStartedActivity)?.component?.className
        fun tap(view: View): String? {
            view.performClick()
            idle()
            return started()
        }

        // The top icons: settings, pro and the subscription reminder, help (the home's guide over it).
        assertEquals(UserCenterActivity::class.java.name, tap(main.findViewById(R.id.iv_setting)))
        assertEquals(OpenVipActivity::class.java.name, tap(main.findViewById(R.id.iv_pro)))
        assertEquals(OpenVipActivity::class.java.name, tap(main.findViewById(R.id.bg_discount_information)))
        main.findViewById<View>(R.id.ic_help).performClick()
        idle()
        assertNotNull(main.findViewById(R.id.guide_root))
        // The free-VIP card shows the invite dialog.
        main.findViewById<View>(R.id.free_vip_image).performClick()
        idle()
        assertTrue(ShadowDialog.getLatestDialog() is InviteFriendsDialog && ShadowDialog.getLatestDialog().isShowing)

        // The more-features row: the collage, beauty camera and colourize open their pages; the membership features
        // (expand, enlargement, clarity, AI hair, AI painting) are refused unpaid and open nothing.
        val more = main.findViewById<RecyclerView>(R.id.more_features_list)
        val opened = mutableMapOf<Int, String?>()
        for (position in 0 until more.adapter!!.itemCount) {
            more.scrollToPosition(position)
            idle()
            more.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            AppStart.settle(3)
            opened[(more.adapter as MoreFeaturesAdapter).getItem(position).type] = started()
        }
        assertEquals(
            mapOf(
                12 to PuzzleActivity::class.java.name, 3 to BeautyCameraCameraActivity::class.java.name,
                1 to PhotoRecoverActivity::class.java.name, 13 to null, 14 to null, 2 to null, 11 to null, 5 to null,
            ),
            opened,
        )

        // "Edit your photos" lists the media store's picture; it and "all photos" (through the picker) open the editor.
        val photos = main.findViewById<RecyclerView>(R.id.edit_photos_list)
        assertTrue(AppStart.settleUntil { (photos.adapter?.itemCount ?: 0) > 0 })
        assertEquals(ImageFixActivity::class.java.name, tap(photos.findViewHolderForAdapterPosition(0)!!.itemView))
        main.findViewById<View>(R.id.tv_all_photos).performClick()
        idle()
        assertEquals(ImageFixActivity::class.java.name, AppStart.pickFirstPicture(main)?.component?.className)

        // The albums row's "all" opens the album manager over the home.
        main.findViewById<View>(R.id.tv_show_all_album).performClick()
        idle()
        assertTrue(main.topFragment is AlbumsManagerFragment)

        // The discount shortcut's intent reaches the discount pay page (through the launcher when it starts the task).
        val shortcut = Intent("ShortcutDispatcher", Uri.parse("discount:shortcut"), app, ShortcutDispatcherActivity::class.java)
        fun started(from: android.app.Activity): Intent {
            var next: Intent? = null
            assertTrue(AppStart.settleUntil { shadowOf(from).nextStartedActivity?.also { next = it } != null })
            return next!!
        }
        val dispatcher = Robolectric.buildActivity(ShortcutDispatcherActivity::class.java, shortcut).setup().get()
        var next = started(dispatcher)
        if (next.component?.className == SplashActivity::class.java.name) {
            val splash = Robolectric.buildActivity(SplashActivity::class.java, next).setup().get()
            val home = Robolectric.buildActivity(MainActivity::class.java, started(splash)).setup().get()
            next = started(home)
        }
        assertEquals(DiscountPayActivity::class.java.name, next.component?.className)
    }

    /** A long-press drag on the function list moves an item; the order is kept on the next start. */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun dragReordersTheFunctionListAndTheNextStartKeepsIt() {
        val home = AppStart.toMainController()
        val main = home.get()
        /** The names the function list shows, in the order it shows them (by row, then column). */
        fun shown(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }
            .sortedWith(compareBy({ it.top }, { it.left })).map { it.findViewById<TextView>(R.id.name).text.toString() }
        val list = main.findViewById<RecyclerView>(R.id.function_list)
        val before = shown(list)
        // Long-press the first item and drag it right, past the second.
        val first = list.getChildAt(0)
        val at = IntArray(2).also { first.getLocationInWindow(it) }
        val x = at[0] + first.width / 2f
        val y = at[1] + first.height / 2f
        val distance = list.getChildAt(1).right + 4 - first.width / 2f
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int, dx: Float) =
            main.window.decorView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + dx, y, 0))
        touch(MotionEvent.ACTION_DOWN, 0f)
        idle(1)
        for (step in 1..10) {
            touch(MotionEvent.ACTION_MOVE, distance * step / 10)
            idle()
        }
        touch(MotionEvent.ACTION_UP, distance)
        idle(2)
        val after = shown(list)
        assertTrue(after != before)

        home.pause().stop()
        assertEquals(after, shown(AppStart.toMainScreen().findViewById(R.id.function_list)))
    }
}
