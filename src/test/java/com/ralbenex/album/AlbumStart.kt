package com.ralbenex.album

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.ralbenex.album.manager.AlbumsManagerAdapter
import com.ralbenex.album.manager.AlbumsManagerFragment
import com.ralbenex.album.manager.photoalbum.PhotoAlbumAdapter
import com.ralbenex.album.manager.photoalbum.PhotoAlbumFragment
import com.ralbenex.telsatec.AppStart
import com.ralbenex.telsatec.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The home's albums as their user reaches them: the albums page, a new album, the app's picker filling it. */
object AlbumStart {
    fun fragments(main: MainActivity) = main.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }

    fun tap(view: View) { AppStart.idle(2); view.performClick(); AppStart.settle(3) }

    /** "All albums" on the home opens the albums page. */
    fun albumsPage(main: MainActivity): AlbumsManagerFragment {
        tap(main.findViewById(com.ralbenex.telsatec.R.id.tv_show_all_album))
        return fragments(main).filterIsInstance<AlbumsManagerFragment>().single()
    }

    fun list(page: AlbumsManagerFragment) = AppStart.views(page.requireView()).filterIsInstance<RecyclerView>().first()

    /** The holder of the album named [name] on [page], scrolled to. */
    fun holder(page: AlbumsManagerFragment, name: String): RecyclerView.ViewHolder {
        val albums = list(page)
        val position = (albums.adapter as AlbumsManagerAdapter).data.indexOfFirst { it.bean.albumName == name }
        albums.scrollToPosition(position)
        AppStart.idle()
        return albums.findViewHolderForAdapterPosition(position)!!
    }

    /** The page's add button asks a name; the new album is listed. */
    fun addAlbum(page: AlbumsManagerFragment, name: String) {
        tap(page.requireView().findViewById(R.id.add))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.input).setText(name)
        tap(dialog.findViewById(R.id.save))
        assertTrue(AppStart.settleUntil { (list(page).adapter as AlbumsManagerAdapter).data.any { it.bean.albumName == name } })
    }

    /** Opens the album [name] and puts [pictures] (display names of the media store) into it through the app's picker (on its [tab]). */
    fun openWith(main: MainActivity, page: AlbumsManagerFragment, name: String, pictures: Set<String>, tab: String? = null): PhotoAlbumFragment {
        tap(holder(page, name).itemView)
        val album = fragments(main).filterIsInstance<PhotoAlbumFragment>().single()
        tap(album.requireView().findViewById(R.id.add))
        val request = shadowOf(main).nextStartedActivityForResult
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java, request.intent).setup().get()
        val selected = ViewModelProvider(gallery)[GalleryViewModel::class.java].selectedFiles
        if (tab != null) { AppStart.layOut(gallery); tapText(gallery, tab) }
        // The grid fills from the media store on the picker's IO scope; once it is laid out, its picture cells are tapped in turn.
        fun cells() = AppStart.nodes(gallery).filter { it.boundsInRoot.top > 110f && it.config.getOrNull(SemanticsProperties.ContentDescription)
            ?.none { d -> d == gallery.getString(com.ralbenex.commont.R.string.describe_camera) } == true }.map { it.boundsInRoot }
        assertTrue(AppStart.settleUntil { AppStart.layOut(gallery); cells().size >= pictures.size })
        for (cell in cells()) if (selected.size < pictures.size) tapAt(gallery, cell.center.x, cell.center.y)
        assertEquals(pictures, selected.map { it.displayName }.toSet())
        tapText(gallery, gallery.getString(R.string.album_complete))
        assertTrue(gallery.isFinishing)
        shadowOf(main).receiveResult(request.intent, shadowOf(gallery).resultCode, shadowOf(gallery).resultIntent)
        val photos = album.requireView().findViewById<RecyclerView>(R.id.photos_view)
        assertTrue(AppStart.settleUntil { (photos.adapter as PhotoAlbumAdapter).data.size == pictures.size })
        return album
    }

    fun tapAt(page: Activity, x: Float, y: Float) {
        val at = IntArray(2).also { (AppStart.views(page.window.decorView).filterIsInstance<RootForTest>().first() as View).getLocationInWindow(it) }
        val time = SystemClock.uptimeMillis()
        page.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0))
        page.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0))
        AppStart.settle(5)
    }

    fun tapText(page: Activity, text: String) {
        var node = AppStart.nodes(page).firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
        while (node != null && !node.config.contains(SemanticsActions.OnClick)) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        AppStart.settle(3)
    }
}
