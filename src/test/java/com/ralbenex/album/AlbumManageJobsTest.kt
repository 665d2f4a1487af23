package com.ralbenex.album

import android.Manifest
import android.graphics.BitmapFactory
import android.view.View
import android.widget.EditText
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.recyclerview.widget.RecyclerView
import com.ralbenex.album.manager.AlbumsManagerAdapter
import com.ralbenex.album.manager.photoalbum.PhotoAlbumAdapter
import com.ralbenex.telsatec.AppStart
import com.ralbenex.telsatec.AppTestRunner
import com.ralbenex.telsatec.TestPicture
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import unnamed.AlbumRepository

/** What the album page offers beside export: rename, unlock, add to another album, remove, delete; and the albums page's delete. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [TestPicture.ShadowOsDup::class])
class AlbumManageJobsTest {

    private val repository get() = AlbumRepository.getInstance()

    private fun named(name: String) = runBlocking { repository.loadAlbums() }.singleOrNull { it.albumName == name }

    private fun photosOf(name: String) = runBlocking { repository.getAlbumPhotos(named(name)!!) }.map { it.path }.toSet()

    @Test
    fun anAlbumIsRenamedUnlockedItsPicturesAddedToAnotherRemovedAndDeletedAndTheOtherAlbumDeleted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        AppStart.putPicture("left.png", 320, 240)
        AppStart.putPicture("right.png", 320, 240)
        val main = AppStart.toMainScreen()
        val tap = AlbumStart::tap
        val page = AlbumStart.albumsPage(main)
        AlbumStart.addAlbum(page, "Keep")
        AlbumStart.addAlbum(page, "Trip")
        val album = AlbumStart.openWith(main, page, "Trip", setOf("left.png", "right.png"))
        val view = album.requireView()

        // Rename: the dialog's new name is the album's, in its head and in the store.
        tap(view.findViewById(R.id.rename))
        ShadowDialog.getLatestDialog().apply { findViewById<EditText>(R.id.input).setText("Holiday"); tap(findViewById(R.id.save)) }
        assertTrue(AppStart.settleUntil { named("Holiday") != null })
        assertEquals("Holiday", view.findViewById<android.widget.TextView>(R.id.title).text.toString())

        // Lock, then unlock with the same password: the album is stored unlocked again.
        tap(view.findViewById(R.id.lock))
        ShadowDialog.getLatestDialog().apply { findViewById<EditText>(R.id.input).setText("secret1"); tap(findViewById(R.id.save)) }
        assertTrue(AppStart.settleUntil { named("Holiday")!!.isLock })
        tap(view.findViewById(R.id.lock))
        ShadowDialog.getLatestDialog().apply { findViewById<EditText>(R.id.input).setText("secret1"); tap(findViewById(R.id.save)) }
        assertTrue(AppStart.settleUntil { !named("Holiday")!!.isLock })

        // Select all, "Add to": the sheet lists the albums; "Keep" and its add button put both pictures there too.
        tap(view.findViewById(R.id.complete))
        tap(view.findViewById(R.id.select_all))
        tap(view.findViewById(R.id.add_to))
        val sheet = AppStart.views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<RootForTest>().single()
        fun sheetNodes() = sheet.semanticsOwner.getAllSemanticsNodes(true)
        fun text(t: String) = sheetNodes().firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == t } == true }
        assertTrue(AppStart.settleUntil { sheet.measureAndLayoutForTest(); text("Keep") != null })
        val keep = text("Keep")!!.boundsInRoot
        // The album's cover (the clickable square above its name) marks it.
        sheetNodes().filter { it.config.contains(SemanticsActions.OnClick) && it.boundsInRoot.bottom <= keep.top && it.boundsInRoot.left <= keep.left + 1 && keep.left < it.boundsInRoot.right }
            .maxBy { it.boundsInRoot.bottom }.config[SemanticsActions.OnClick].action!!.invoke()
        AppStart.settle(2)
        sheet.measureAndLayoutForTest()
        var add = text(RuntimeEnvironment.getApplication().getString(R.string.album_add))
        while (add != null && !add.config.contains(SemanticsActions.OnClick)) add = add.parent
        add!!.config[SemanticsActions.OnClick].action!!.invoke()
        AppStart.settle(3)
        assertTrue(AppStart.settleUntil { photosOf("Keep").size == 2 })
        val trip = photosOf("Holiday")
        assertEquals(trip, photosOf("Keep"))

        // One picture removed from this album stays in the other; the other picture deleted leaves both albums.
        val photos = view.findViewById<RecyclerView>(R.id.photos_view)
        fun deleteFirst(button: Int) {
            if ((photos.adapter as PhotoAlbumAdapter).isSelectMode) tap(view.findViewById(R.id.complete))
            tap(view.findViewById(R.id.complete))
            tap(photos.findViewHolderForAdapterPosition(0)!!.itemView)
            tap(view.findViewById(R.id.delete))
            tap(ShadowDialog.getLatestDialog().findViewById(button))
        }
        deleteFirst(R.id.remove)
        assertTrue(AppStart.settleUntil { photosOf("Holiday").size == 1 && photos.adapter!!.itemCount == 1 })
        assertEquals(trip, photosOf("Keep"))
        val removed = trip - photosOf("Holiday")
        deleteFirst(R.id.delete)
        assertTrue(AppStart.settleUntil { photosOf("Holiday").isEmpty() })
        assertEquals(removed, photosOf("Keep"))

        // Back on the albums page, "Manage" shows each album's delete; "Keep" is deleted after its question.
        album.pop()
        AppStart.settle(3)
        tap(page.requireView().findViewById(R.id.manager))
        tap(AlbumStart.holder(page, "Keep").itemView.findViewById<View>(R.id.delete))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete))
        assertTrue(AppStart.settleUntil { named("Keep") == null })
        assertFalse((AlbumStart.list(page).adapter as AlbumsManagerAdapter).data.any { it.bean.albumName == "Keep" })
    }

    @Test
    fun aNewPictureUnderANameAnotherAlbumHoldsComesInWithItsOwnContent() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val first = AppStart.putPicture("left.png")
        val main = AppStart.toMainScreen()
        val page = AlbumStart.albumsPage(main)
        AlbumStart.addAlbum(page, "Trip")
        AlbumStart.addAlbum(page, "Keep")
        AlbumStart.openWith(main, page, "Trip", setOf("left.png")).pop()
        AppStart.settle(3)
        // The gallery's picture is deleted and another one of the same name taken.
        RuntimeEnvironment.getApplication().contentResolver.delete(first, null, null)
        AppStart.putPicture("left.png", 320, 240)
        AlbumStart.openWith(main, page, "Keep", setOf("left.png"))
        fun size(album: String) = BitmapFactory.decodeFile(java.io.File(unnamed.AppPaths.albumDir, photosOf(album).single()).path).let { it.width to it.height }
        assertEquals(320 to 240, size("Keep"))
        assertEquals(64 to 48, size("Trip"))
    }
}
