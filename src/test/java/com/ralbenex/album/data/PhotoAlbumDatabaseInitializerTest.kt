package com.ralbenex.album.data

import com.ralbenex.telsatec.AppTestRunner
import androidx.startup.AppInitializer
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.telsatec.database.bean.AlbumBean
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RuntimeEnvironment
import unnamed.AppPaths

@RunWith(AppTestRunner::class)
class PhotoAlbumDatabaseInitializerTest {
    // App Startup runs the initializer, so the database that the app opens first copies the older
    // albums, with the files of their folders, into its own tables.
    @Test
    fun firstOpenCopiesTheOlderAlbumsAndTheirPhotos() {
        val app = RuntimeEnvironment.getApplication()
        AppInitializer.getInstance(app).initializeComponent(PhotoAlbumDatabaseInitializer::class.java)
        LitePal.initialize(app)
        AlbumBean("Trip").apply { isLock = true; password = "1234" }.save()
        AlbumBean("Empty").save()
        File(AppPaths.albumDir, "Trip").apply { mkdirs() }.let {
            File(it, "a.jpg").writeText("a")
            File(it, "b.jpg").writeText("b")
        }

        val dao = TelsaTecDatabase.getDatabase(app).getPhotoAlbumDao()

        // Room keeps its queries off the main thread.
        runBlocking(Dispatchers.IO) {
            val trip = dao.findAlbumByName("Trip")
            assertNotNull(trip)
            assertEquals(2, trip!!.photosCount)
            assertEquals(2, dao.getPhotosSizeByAlbumId(trip.uid))
            assertEquals(0, dao.findAlbumByName("Empty")!!.photosCount)
        }
    }
}
