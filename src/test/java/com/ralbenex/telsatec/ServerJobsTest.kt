/*
 * Runs the app's server-facing code against the server that the JUnit rule starts, and checks what
 * reaches tables, files, settings and return values. The paging mediators load their first page
 * into an in-memory Room database built for each test and closed at its end. The font download,
 * the token-then-restore upload, remote configuration, sign-in, purchase, cloud backup and the
 * rating, region and photo configs are each called directly. Where results arrive off the test
 * thread, the tests poll a shared singleton or use AppStart.settleUntil.
 */
package com.ralbenex.telsatec

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.RemoteMediator
import androidx.room.Room
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.bodybeautify.controller.hairstyle.data.HairRemoteMediator
import com.ralbenex.analytics.ip.IpBean
import com.ralbenex.database.bean.FontBean
import com.ralbenex.database.bean.MaskBean
import com.ralbenex.database.bean.MaskTypeBean
import com.ralbenex.database.paging.MaskTypeRemoteMediator
import com.ralbenex.database.paging.PuzzleTextureRemoteMediator
import com.ralbenex.database.paging.FontRemoteMediator
import com.ralbenex.photorecover.fragment.Constants
import com.ralbenex.telsatec.clound.CloudManager
import com.ralbenex.telsatec.clound.UploadResult
import com.ralbenex.telsatec.configuration.CloudConfigurationInitializer
import com.ralbenex.telsatec.impl.BaseUriBean
import com.ralbenex.telsatec.impl.PhotoConfigManager
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.toBitmap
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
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
import unnamed.ReviewConfigApi
import unnamed.WatermarkFontManager

/** The server-backed jobs, each through the app's own repositories, against the stand-in server (stubs/server). */
@OptIn(ExperimentalPagingApi::class)
@RunWith(AppTestRunner::class)
class ServerJobsTest {

    /**
     * The rule wraps every test, so the repositories' requests reach it; the cloud backup test
     * reads what it stored through server.objects.
     */
    @get:Rule
    val server = StandInServer()

    /**
     * runBlocking lets the suspend loads run on the test thread; the block ends in a Unit call, so
     * the test method stays void as JUnit needs.
     */
    @Test
    fun fontListLoadsForTheRegionAndAFontDownloadLands() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        // The app's database class in memory: its shared instance stays unopened for the other tests.
        val database = Room.inMemoryDatabaseBuilder(app, TelsaTecDatabase::class.java).build()
        val api = RetrofitFactory.getRetrofit("https://service.example/").create(MaterialApi::class.java)
        // An empty PagingState with a null anchor is what a first REFRESH sees, so the mediator
        // loads from the start.
        val result = FontRemoteMediator(database, api, "foreign", "en")
            .load(LoadType.REFRESH, PagingState(emptyList(), null, PagingConfig(20), 0))
        assertTrue(result is RemoteMediator.MediatorResult.Success)

        // The DAO query takes the same "foreign" and "en" the mediator was given; a Refresh with a
        // null key reads the first page of up to 20 rows, and the cast fails the test on any other
        // LoadResult.
        val page = database.getFontDao().getPagingSource("foreign", "en", "knockout")
            .load(PagingSource.LoadParams.Refresh(null, 20, false)) as PagingSource.LoadResult.Page<Int, FontBean>
        // Exactly one font is stored for that query.
        assertEquals(listOf("Square"), page.data.map { it.name })

        // An empty ObservableRef and a no-op callback are enough for the manager that is handed to
        // the download cache.
        val fonts = WatermarkFontManager(ObservableRef(null), {})
        val file = FileDownloadCache("https://resources.example/", AppStorage.cacheDir(".font"), fonts).fetchFile(page.data[0])
        // The downloaded file must equal the server's fixture byte for byte.
        assertArrayEquals(File("stubs/server/data/files/fonts/square.ttf").readBytes(), file.readBytes())
        // After the fetch, the font bean's cacheState holds 1.
        assertEquals(1, page.data[0].cacheState.value)
        // The in-memory database and its rows go away when it is closed.
        database.close()
    }

    @Test
    fun oldPhotoColourizeUploadsThePictureAndShowsTheAnswer() = runBlocking {
        // A 40x30 bitmap filled with one colour, so any pixel checked after the round trip must
        // come back as that colour.
        val picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF808080.toInt()) }
        val upload = File(RuntimeEnvironment.getApplication().cacheDir, "old.png")
        // PNG is lossless, so the quality of 100 changes nothing and the upload keeps the exact
        // pixels.
        upload.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }

        // The token is fetched first from the URL built from the client id and secret; await
        // suspends until it arrives, and !! fails the test if access_token is null.
        val token = RemoteDataSource.batchRequestToken(Constants.getTokenUrl(Constants.CLIENT_ID, Constants.CLIENT_SECRET).url)
            .await().access_token!!
        // A non-null result carries a resultUri whose path is a local file that BitmapFactory can
        // decode.
        val saved = RemoteDataSource.requestRestore(token, upload)!!
        val shown = BitmapFactory.decodeFile(saved.resultUri.path)
        assertEquals(40, shown.width)
        // The centre pixel (20, 15) still holds the fill colour.
        assertEquals(0xFF808080.toInt(), shown.getPixel(20, 15))
        // A token that was never issued gives null rather than an exception.
        assertNull(RemoteDataSource.requestRestore("forged", upload))
    }

    @Test
    fun remoteConfigurationReachesTheEffectSettings() {
        // The count is reset first, so the wait below cannot pass on a value left by an earlier
        // test.
        EffectSettings.aiPaintingFreeCount = 0
        CloudConfigurationInitializer().loadConfiguration(RuntimeEnvironment.getApplication())
        // loadConfiguration returns before the values land, so this loop polls every 50 ms for up
        // to 10 seconds; the assertion then reports any value still other than 2.
        val end = System.currentTimeMillis() + 10_000
        while (EffectSettings.aiPaintingFreeCount != 2 && System.currentTimeMillis() < end) Thread.sleep(50)
        assertEquals(2, EffectSettings.aiPaintingFreeCount)
        // The same configuration turns the text painting switch on.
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
        // The cast fails the test unless the order is created.
        val order = ProductRecordRepository.getOrder("vip_month") as ApiResult.Success
        // Verifying the new order number fails, so the order counts as unpaid.
        assertTrue(ProductRecordRepository.verify(order.data.orderNo!!) is ApiResult.Failure)
        val member = LoginRepository.getMemberData() as ApiResult.Success
        // The member data still says the user is not a member.
        assertFalse(member.data.isMember)
    }

    @Test
    fun maskHairAndTextureListsLoadAndAMaskPickLands() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val database = Room.inMemoryDatabaseBuilder(app, TelsaTecDatabase::class.java).build()
        val api = RetrofitFactory.getRetrofit("https://privacy.example/").create(MaterialApi::class.java)
        // Builds an empty first-refresh PagingState for whichever item type each of the three
        // mediators pages.
        fun <T : Any> start() = PagingState<Int, T>(emptyList(), null, PagingConfig(20), 0)

        // The photo fix's masks: the classes, then each new class's masks, into the app's tables.
        assertTrue(MaskTypeRemoteMediator(database, api, "foreign").load(LoadType.REFRESH, start())
            is RemoteMediator.MediatorResult.Success)
        // single() fails if the "dots" class has no foreign mask or more than one.
        val mask = database.getMaskDao().getByDomesticAndClass(false, "dots").single()
        // A pick loads the mask's picture through the app's image loader, as the page draws it.
        val picked = SingletonImageLoader.get(app).execute(ImageRequest.Builder(app).data(mask.big).build())
        // The cast fails the test if the image loader did not succeed.
        val picture = (picked as SuccessResult).image.toBitmap()
        assertEquals(32, picture.width)
        assertEquals(0xFFFFFFFF.toInt(), picture.getPixel(16, 16))
        // A corner value of 0 is fully transparent, so the mask keeps its alpha through the
        // loader.
        assertEquals(0, picture.getPixel(0, 0))

        // The hair page's styles for men and the collage's textures.
        assertTrue(HairRemoteMediator(man = true, domestic = false, database = database, api = api)
            .load(LoadType.REFRESH, start()) is RemoteMediator.MediatorResult.Success)
        // The men's, non-domestic query holds only the style with id 9101.
        assertEquals(listOf(9101), database.getHairDao().queryByFlags(true, false).map { it.id })
        assertTrue(PuzzleTextureRemoteMediator(database, api, "foreign")
            .load(LoadType.REFRESH, start()) is RemoteMediator.MediatorResult.Success)
        // Exactly one texture is stored, class "BGtexture1" with id 9201.
        assertEquals(listOf("BGtexture1" to 9201), database.getPuzzleTextureDao().getAll().map { it.className to it.id })
        database.close()
    }

    @Test
    fun aMaskClassChangedOnTheServerGetsItsMasksAgain() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val database = Room.inMemoryDatabaseBuilder(app, TelsaTecDatabase::class.java).build()
        val api = RetrofitFactory.getRetrofit("https://privacy.example/").create(MaterialApi::class.java)
        // The class as stored before the server changed it, with a mask the server no longer lists.
        database.getMaskTypeDao().insert(listOf(MaskTypeBean("dots", "{}", "files/masks/dots.png", "0", false)))
        // Mask id 1 is the entry the server no longer lists.
        database.getMaskDao().insertAll(listOf(MaskBean(1, "old.png", "old.png", 0, false, "dots", false, 0)))

        assertTrue(MaskTypeRemoteMediator(database, api, "foreign")
            .load(LoadType.REFRESH, PagingState(emptyList(), null, PagingConfig(20), 0)) is RemoteMediator.MediatorResult.Success)
        // Only 9001 remains, so the old mask was dropped and the class's masks were fetched again.
        assertEquals(listOf(9001), database.getMaskDao().getByDomesticAndClass(false, "dots").map { it.id })
        database.close()
    }

    @Test
    fun aCloudBackupUploadReachesTheOssStandInAndIsListedBack() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        // The upload's content is the server's mask fixture, copied into the cache directory.
        val picture = File(app.cacheDir, "backup.png").apply { writeBytes(File("stubs/server/data/files/masks/dots.png").readBytes()) }

        val result = CloudManager.getInstance("user-1").uploadFile(picture)
        // result.toString() is the failure message, so a failed upload shows its reason.
        assertTrue(result.toString(), result is UploadResult.Success)
        // The server's object store keys the bytes by app folder, user and file name.
        assertArrayEquals(picture.readBytes(), server.objects["TelsaTec/user-1/backup.png"])

        // Another manager for the same user (as after a restart) reads the list back from the stored index.
        val listed = CloudManager("user-1", CloudManager.client.client).fetchFilesBean()
        // A manager built directly, sharing CloudManager.client's client, lists exactly the
        // uploaded file.
        assertEquals(listOf("backup.png"), listed.list.map { it.fileName })
    }

    @Test
    fun ratingRegionAndPhotoConfigurationsLoad() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        // The export page's rating dialog asks once its configuration has come.
        ReviewConfigApi.Companion.shouldShowReview(app)
        // The first call only starts the configuration load; its answer is ignored, and the poll
        // waits for it to turn true.
        assertTrue(AppStart.settleUntil { ReviewConfigApi.Companion.shouldShowReview(app) })

        assertEquals("Local", IpBean.fetchCountry())

        // The photo config is pulled while the device is online, over one stored by an earlier fetch, whose region
        // the stand-in's config no longer has.
        EffectSettings.mmkv.encode("BaseUriBean11", BaseUriBean(netip = "old", fileUpdateUrl = null, ChangeTime = null))
        // The shadow connectivity gives the active network the internet capability, so the manager
        // treats the device as online.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        var ready = false
        var region: String? = null
        lateinit var manager: PhotoConfigManager
        // The listener reads the region through manager itself, so manager is lateinit: the lambda
        // refers to it before the assignment is done.
        manager = PhotoConfigManager { ready = true; region = manager.getRegion() }
        // Before initialize, the region comes from the stored BaseUriBean.
        assertEquals("old", manager.getRegion())
        manager.initialize()
        // The listener hears only of a configuration fetched (or one stored from an earlier fetch), and what it
        // reads then is the fresh one.
        assertTrue(AppStart.settleUntil { ready })
        // The region read in the listener is null: the fresh configuration has none and replaced
        // the stored "old".
        assertNull(region)
    }
}
