/*
 * Stores an album and two photos in a fresh in-memory Room database and reads them back through
 * the album DAO: the album lookup by name, the photo count, and the two thumbnail queries.
 */
package com.ralbenex.database

import com.ralbenex.telsatec.AppTestRunner
import androidx.room.Room
import com.ralbenex.database.bean.PhotoAlbum
import com.ralbenex.database.bean.PhotoBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(AppTestRunner::class)
class TelsaTecDatabaseTest {
    /**
     * Each test gets its own instance and so its own empty database. allowMainThreadQueries lets
     * the DAO run on the test thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), TelsaTecDatabase::class.java)
        .allowMainThreadQueries()
        .build()

    @After
    fun close() = db.close()

    @Test
    fun photoAlbumDaoStoresAndReadsBack() {
        val dao = db.getPhotoAlbumDao()
        // The id comes from the row id that insertAlbum returns, not from the 0 passed in.
        val albumId = dao.insertAlbum(PhotoAlbum(0, "Trip")).single().toInt()
        dao.insertPhoto(listOf(
            PhotoBean(0, "a.jpg", albumId, 20L, 10L, "/p/a.jpg"),
            PhotoBean(0, "b.jpg", albumId, 10L, 30L, "/p/b.jpg"),
        ))

        val album = dao.findAlbumByName("Trip")
        assertNotNull(album)
        assertEquals(albumId, album!!.uid)
        // photosCount reads back as -1 with two photos stored, so photo totals come from
        // getPhotosSizeByAlbumId instead.
        assertEquals(-1, album.photosCount)
        assertEquals(2, dao.getPhotosSizeByAlbumId(albumId))
        // Photos a and b swap which of their two time values is larger (20/10 and 10/30), so the
        // two thumbnail queries picking different photos shows that they order by different
        // columns.
        assertEquals("/p/a.jpg", dao.findThumbByModificationTime(albumId)!!.path)
        assertEquals("/p/b.jpg", dao.findThumbByShootingTime(albumId)!!.path)
    }
}
