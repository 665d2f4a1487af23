package com.ralbenex.telsatec

import android.Manifest
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ralbenex.album.GalleryActivity
import com.ralbenex.commont.signin.SignInDialog
import com.ralbenex.newphotofix.ImageFixActivity
import com.ralbenex.photoeraser.PhotoEraserActivity
import com.ralbenex.telsatec.AppStart.idle
import com.telsatec.search.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
}
