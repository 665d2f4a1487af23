package com.ralbenex.telsatec

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.RemoteMediator
import androidx.room.Room
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.FontBean
import com.ralbenex.database.paging.FontRemoteMediator
import com.ralbenex.photorecover.fragment.Constants
import com.ralbenex.telsatec.configuration.CloudConfigurationInitializer
import com.ralbenex.photorecover.fragment.RemoteDataSource
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import standin.StandInServer
import unnamed.ApiResult
import unnamed.AppStorage
import unnamed.EffectSettings
import unnamed.FileDownloadCache
import unnamed.LoginRepository
import unnamed.MaterialApi
import unnamed.ObservableRef
import unnamed.PhoneBindRepository
import unnamed.ProductRecordRepository
import unnamed.RetrofitFactory
import unnamed.WatermarkFontManager

/** The server-backed jobs, each through the app's own repositories, against the stand-in server (stubs/server). */
@OptIn(ExperimentalPagingApi::class)
@RunWith(AppTestRunner::class)
class ServerJobsTest {

    @get:Rule
    val server = StandInServer()

    @Test
    fun fontListLoadsForTheRegionAndAFontDownloadLands() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        // The app's database class in memory: its shared instance stays unopened for the other tests.
        val database = Room.inMemoryDatabaseBuilder(app, TelsaTecDatabase::class.java).build()
        val api = RetrofitFactory.getRetrofit("https://service.example/").create(MaterialApi::class.java)
        val result = FontRemoteMediator(database, api, "foreign", "en")
            .load(LoadType.REFRESH, PagingState(emptyList(), null, PagingConfig(20), 0))
        assertTrue(result is RemoteMediator.MediatorResult.Success)

        val page = database.getFontDao().getPagingSource("foreign", "en", "knockout")
            .load(PagingSource.LoadParams.Refresh(null, 20, false)) as PagingSource.LoadResult.Page<Int, FontBean>
        assertEquals(listOf("Square"), page.data.map { it.name })

        val fonts = WatermarkFontManager(ObservableRef(null), {})
        val file = FileDownloadCache("https://resources.example/", AppStorage.cacheDir(".font"), fonts).fetchFile(page.data[0])
        assertArrayEquals(File("stubs/server/data/files/fonts/square.ttf").readBytes(), file.readBytes())
        assertEquals(1, page.data[0].cacheState.value)
        database.close()
    }

    @Test
    fun oldPhotoColourizeUploadsThePictureAndShowsTheAnswer() = runBlocking {
        val picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF808080.toInt()) }
        val upload = File(RuntimeEnvironment.getApplication().cacheDir, "old.png")
        upload.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }

        val token = RemoteDataSource.batchRequestToken(Constants.getTokenUrl(Constants.CLIENT_ID, Constants.CLIENT_SECRET).url)
            .await().access_token!!
        val saved = RemoteDataSource.requestRestore(token, upload)!!
        val shown = BitmapFactory.decodeFile(saved.resultUri.path)
        assertEquals(40, shown.width)
        assertEquals(0xFF808080.toInt(), shown.getPixel(20, 15))
        assertNull(RemoteDataSource.requestRestore("forged", upload))
    }

    @Test
    fun remoteConfigurationReachesTheEffectSettings() {
        EffectSettings.aiPaintingFreeCount = 0
        CloudConfigurationInitializer().loadConfiguration(RuntimeEnvironment.getApplication())
        val end = System.currentTimeMillis() + 10_000
        while (EffectSettings.aiPaintingFreeCount != 2 && System.currentTimeMillis() < end) Thread.sleep(50)
        assertEquals(2, EffectSettings.aiPaintingFreeCount)
        assertTrue(EffectSettings.isAiTextPaintingSwitch())
    }

    @Test
    fun signInReportsNotAvailable() = runBlocking {
        val result = PhoneBindRepository.loginWithMobileCode(phone = "13800000000", code = "1234")
        assertTrue(result is ApiResult.Failure)
        assertEquals("not available", result.message)
    }

    @Test
    fun aPurchaseStaysUnpaid() = runBlocking {
        val order = ProductRecordRepository.getOrder("vip_month") as ApiResult.Success
        assertTrue(ProductRecordRepository.verify(order.data.orderNo!!) is ApiResult.Failure)
        val member = LoginRepository.getMemberData() as ApiResult.Success
        assertFalse(member.data.isMember)
    }
}
