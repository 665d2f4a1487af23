/*
 * Checks, against a Room database held in memory, that AlbumRepository stores a named album, adds
 * its photos only once and lists the album and its photos back.
 */
package unnamed

import com.ralbenex.telsatec.AppTestRunner
import androidx.room.Room
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.PhotoBean
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(AppTestRunner::class)
class AlbumRepositoryTest {
    /**
     * A new in-memory database is built for each test instance and closed after it.
     * allowMainThreadQueries lets the DAO calls run on the test thread inside runBlocking.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), TelsaTecDatabase::class.java)
        .allowMainThreadQueries()
        .build()

    @After
    fun close() = db.close()

    @Test
    fun storesAnAlbumWithPhotosAndListsItBack() = runBlocking {
        val repo = AlbumRepository(db.getPhotoAlbumDao())
        val album = repo.addAlbum("Trip")
        val photos = listOf(
            PhotoBean(0, "a.jpg", 0, 20L, 10L, "/p/a.jpg"),
            PhotoBean(0, "b.jpg", 0, 10L, 30L, "/p/b.jpg"),
        )

        assertEquals(2, repo.addPhotos(album, photos))
        // Adding the same two photos again reports 0, so repeated photos are expected to be
        // skipped, not stored twice.
        assertEquals(0, repo.addPhotos(album, photos))

        val stored = repo.loadAlbums().single()
        assertEquals("Trip", stored.albumName)
        assertEquals(2, stored.photosCount)
        // The paths are sorted first because the order of the listing is not checked.
        assertEquals(listOf("/p/a.jpg", "/p/b.jpg"), repo.getAlbumPhotos(stored).map { it.path }.sorted())
    }
}
