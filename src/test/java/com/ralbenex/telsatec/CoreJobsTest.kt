package com.ralbenex.telsatec

import android.Manifest
import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import com.ralbenex.codeutils.AppUtils
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.ralbenex.telsatec.AppStart.idle
import com.telsatec.search.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertFalse
import com.ralbenex.account.activity.OpenVipActivity
import com.ralbenex.account.newSubscribe.MbServiceDescAct
import unnamed.VipManager
import unnamed.Router
import com.ralbenex.commont.feedback.FeedbackActivity
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.StandInServer
import org.robolectric.shadows.ShadowDialog
import android.graphics.BitmapFactory
import com.ralbenex.photorecover.PhotoRecoverActivity
import com.ralbenex.photorecover.fragment.Constants
import com.ralbenex.photorecover.widget.PhotoRestorationView
import androidx.lifecycle.ViewModelProvider
import com.telsatec.search.SearchViewModel
import unnamed.BaseSearchRouter
import unnamed.FunctionLauncher

/** Jobs of the core, AI and video parts, each from the started app as its user reaches it. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [TestPicture.ShadowOsDup::class])
// The feedback page's send runs on its composition's coroutine scope, which here lands only in the first test of
// the JVM (after another test's pages, a send posts nothing; so do the tutorial's and the user center's loads): the
// tests run by name, the account pages' test (feedback, tutorial and login, user center, in-app update, VIP page) first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class CoreJobsTest {

    @get:Rule
    val server = StandInServer()

    private fun main(): MainActivity {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        AppStart.putPicture("old.png", 80, 60)
        return AppStart.toMainScreen()
    }

    private fun nodes(activity: Activity): List<SemanticsNode> =
        (findCompose(activity.window.decorView) as RootForTest).semanticsOwner.getAllSemanticsNodes(true)

    private fun SemanticsNode.text(): String =
        (config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text } ?: "") +
            (config.getOrNull(SemanticsProperties.EditableText)?.text ?: "")

    /** Types [query] into the search field and submits it, as the keyboard's search key does. */
    private fun search(page: SearchActivity, query: String) {
        val field = nodes(page).first { it.config.contains(SemanticsActions.SetText) }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(query))
        idle()
        nodes(page).first { it.config.contains(SemanticsActions.OnImeAction) }
            .config[SemanticsActions.OnImeAction].action!!.invoke()
    }

    @Test
    fun aiFeaturesFromTheHomeShowTheirGateAndTheGateHoldsUnpaid() {
        val home = main()
        home.findViewById<View>(R.id.btn_search).performClick()
        idle()
        val page = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val model = ViewModelProvider(page)[SearchViewModel::class.java]
        AppStart.settle()
        // The search's tags: 0 expand, 5 AI hair, 6 AI painting, 2 super resolution, 1 clarity. Colourize (7) has
        // free uses: see the search test. (Face mosaic, 9, is offered on Google builds only, and this is none.)
        for ((query, tag) in listOf("expand" to 0, "hair" to 5, "painting" to 6, "upscale" to 2, "clarity" to 1)) {
            search(page, query)
            assertTrue(query, AppStart.settleUntil { model.searchResult.value?.routeRepositoryMap?.keys?.any { it.tag == tag } == true })
            open(page, model, tag)
            AppStart.settle(3)
            val gate = shadowOf(page).nextStartedActivity
            assertEquals(query, OpenVipActivity::class.java.name, gate?.component?.className)
            // The VIP page comes back unpaid: the feature stays shut.
            shadowOf(page).receiveResult(gate, Activity.RESULT_CANCELED, null)
            AppStart.settle(3)
            assertNull(query, shadowOf(page).nextStartedActivity)
        }
        assertFalse(VipManager.getInstance().isVip())
    }

    @Test
    @Config(shadows = [TestPicture.ShadowOsDup::class])
    fun searchListsTheFunctionsAResultOpensItAndColourizeRunsWhole() {
        val home = main()
        home.findViewById<View>(R.id.btn_search).performClick()
        idle()
        val controller = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        val page = controller.get()
        val model = ViewModelProvider(page)[SearchViewModel::class.java]
        AppStart.settle()
        search(page, "colourize")
        assertTrue(AppStart.settleUntil { model.searchResult.value?.routeRepositoryMap?.keys?.any { it.tag == 7 } == true })
        open(page, model, 7)
        AppStart.settle(3)
        // The colourize entry has free uses: it asks for a picture, then opens the old-photo page on it.
        val toPage = AppStart.pickFirstPicture(page)!!
        assertEquals(PhotoRecoverActivity::class.java.name, toPage.component?.className)
        val recover = Robolectric.buildActivity(PhotoRecoverActivity::class.java, toPage).setup().get()
        // Token, upload and answer from the stand-in; the page shows the restored picture.
        val view = recover.findViewById<PhotoRestorationView>(com.ralbenex.photorecover.R.id.prv_old_photo_recover)
        assertTrue(AppStart.settleUntil { view.restorationBitmap != null })
        assertEquals(80, view.restorationBitmap!!.width)
        // Its save hands the written file back.
        recover.findViewById<View>(com.ralbenex.photorecover.R.id.iv_save_old_photos).performClick()
        assertTrue(AppStart.settleUntil { recover.isFinishing })
        val saved = shadowOf(recover).resultIntent.getStringExtra(Constants.KEY_IMAGE_PATH)!!
        assertEquals(60, BitmapFactory.decodeFile(saved).height)
        // A second picture restored after it: the upload carries that picture, not the first one's file.
        // (newer than the first, so the picker shows it first)
        val second = AppStart.putPicture("second.png", 100, 50)
        page.contentResolver.update(second, android.content.ContentValues().apply { put(android.provider.MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000) }, null, null)
        open(page, model, 7)
        AppStart.settle(3)
        val again = Robolectric.buildActivity(PhotoRecoverActivity::class.java, AppStart.pickFirstPicture(page)!!).setup().get()
        val restored = again.findViewById<PhotoRestorationView>(com.ralbenex.photorecover.R.id.prv_old_photo_recover)
        assertTrue(AppStart.settleUntil { restored.restorationBitmap != null })
        assertEquals(100, restored.restorationBitmap!!.width)

        // Back on the search page, other queries: the collage opens its picker, a query that names nothing the
        // empty result. (The gated features: the next test.)
        search(page, "collage")
        assertTrue(AppStart.settleUntil { model.searchResult.value?.routeRepositoryMap?.keys?.any { it.tag == 3 } == true })
        open(page, model, 3)
        val picker = shadowOf(page).nextStartedActivity
        assertEquals(com.ralbenex.album.GalleryActivity::class.java.name, picker?.component?.className)

        // A query that names nothing shows the empty result.
        search(page, "zzz")
        assertTrue(AppStart.settleUntil { model.searchResult.value?.isEmpty == true })

        // The page comes back from its saved state after the system ended it: the query and the tab stay.
        model.currentPageIndex = 1
        val state = android.os.Bundle().also { controller.saveInstanceState(it) }
        val back = Robolectric.buildActivity(SearchActivity::class.java, page.intent).setup(state).get()
        val restoredModel = ViewModelProvider(back)[SearchViewModel::class.java]
        assertEquals("zzz", restoredModel.textFiledState.text.toString())
        assertEquals(1, restoredModel.currentPageIndex)

        // Materials: the stand-in's index (version 6.1, fetched as the page opened) names the sticker class
        // "shapes"; a query for it lists the class's stickers from the material server.
        assertTrue(AppStart.settleUntil { com.tencent.mmkv.MMKV.defaultMMKV().decodeString("search_version") == "6.1" })
        while (shadowOf(page).nextStartedActivityForResult != null) Unit
        while (shadowOf(page).nextStartedActivity != null) Unit
        search(page, "heart")
        assertTrue(AppStart.settleUntil { model.searchResult.value?.materialRepositoryList?.any { it.materialRepository.type == 1 } == true })
        fun cells() = AppStart.nodes(page).filter { it.config.contains(SemanticsActions.OnClick) && it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("Material") == true }
        assertTrue(AppStart.settleUntil { AppStart.layOut(page); cells().size == 2 })
        // A tap hands the sticker on: the app's picker, then the eraser's sticker tool, which opens on the picture at the
        // sticker's class.
        cells().first().config[SemanticsActions.OnClick].action!!.invoke()
        AppStart.settle(3)
        val toEraser = AppStart.pickFirstPicture(page)!!
        assertEquals(19, toEraser.getIntExtra("FUNCTION_TYPE", -1))
        val eraser = Robolectric.buildActivity(com.ralbenex.photoeraser.PhotoEraserActivity::class.java, toEraser).setup().get()
        assertTrue(AppStart.settleUntil {
            AppStart.views(eraser.window.decorView).filterIsInstance<com.ralbenex.commont.render.view.ProxyView>().firstOrNull()?.proxy is unnamed.StickersController
        })
        assertTrue(AppStart.settleUntil { AppStart.layOut(eraser); AppStart.nodes(eraser).any { it.text() == "Shapes" } })
    }

    @Test
    fun accountPagesFeedbackTutorialLoginAndUserCenter() {
        val home = main()
        eraserStickerToolListsTheServersStickersAndATapPutsOneOnThePicture(home)
        // The device is online: its active network reaches the internet (the page checks before sending). The
        // app's network check reads the application AppUtils keeps: the first one this JVM started.
        val connectivity = AppUtils.getApplication().getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        // As the report button of a page opens it.
        FeedbackActivity.launch(home, false)
        val page = Robolectric.buildActivity(FeedbackActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        AppStart.settle(5)
        nodes(page).first { it.config.contains(SemanticsActions.SetText) }
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("The colours came out wrong"))
        idle()
        val send = page.getString(com.ralbenex.commont.R.string.describe_submitnow)
        nodes(page).first { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(send) == true }
            .config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(AppStart.settleUntil { server.received.any { it.first == "feedback" } })
        assertTrue(server.received.first { it.first == "feedback" }.second.contains("The colours came out wrong"))
        tutorialAsksForLoginAndItsJumpOpensTheTaughtFeature(home)
        userCenterClearsTheCacheAndOpensItsPages(home)
        vipPageListsTheServersPlansAndBuyAsksForTheSignIn()
    }

    /**
     * The VIP page (its route) lists the member host's plans (the stand-in's data); unsigned, buy (the agreement
     * ticked) asks for the sign-in, which the stand-in refuses: no order, no member.
     */
    private fun vipPageListsTheServersPlansAndBuyAsksForTheSignIn() {
        Router.builder().module("User").action("UserVip").build().call()
        idle()
        val vip = Robolectric.buildActivity(OpenVipActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
        AppStart.settle()
        assertTrue(nodes(vip).any { it.text() == "AI painting" })
        assertTrue(AppStart.settleUntil { nodes(vip).any { it.text().contains("Monthly") } && nodes(vip).any { it.text().contains("Yearly") } })
        nodes(vip).first { it.config.getOrNull(SemanticsProperties.Role) == androidx.compose.ui.semantics.Role.RadioButton }
            .config[SemanticsActions.OnClick].action!!.invoke()
        idle()
        val buy = nodes(vip).last { it.config.contains(SemanticsActions.OnClick) && it.text().isNotEmpty() && !it.text().contains("《") }
        while (shadowOf(vip).nextStartedActivity != null) continue
        buy.config[SemanticsActions.OnClick].action!!.invoke()
        AppStart.settle(5)
        assertEquals(com.ralbenex.account.activity.LoginActivity::class.java.name, shadowOf(vip).nextStartedActivity?.component?.className)
        assertFalse(VipManager.getInstance().isVip())
        // Its agreement link (past the fast-click window) opens the member service description, whose web view loads
        // the bundled page: its title, and the setters its client fills the app's name, e-mail and services in with.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        nodes(vip).first { it.text().contains("《") && it.config.contains(SemanticsActions.OnClick) }.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
        val toDesc = generateSequence { shadowOf(vip).nextStartedActivity }.first { it.component?.className == MbServiceDescAct::class.java.name }
        val desc = Robolectric.buildActivity(MbServiceDescAct::class.java, toDesc).setup().get()
        AppStart.settle(5)
        val web = AppStart.views(desc.window.decorView).filterIsInstance<android.webkit.WebView>().single()
        val page = desc.assets.open(shadowOf(web).lastLoadedUrl.removePrefix("file:///android_asset/")).bufferedReader().readText()
        assertTrue(page.contains("<title>Membership Service Agreement</title>"))
        for (setter in listOf("setAppName", "setAppName1", "setEmail", "addVipServicesDesc")) assertTrue(setter, page.contains("function $setter("))
    }

    /**
     * The eraser's sticker tool (home → eraser → a picture → the sticker tool) asks the material server for its sticker
     * classes and stores them in the app's database, region by region; its panel lists them, and a tapped sticker lands
     * on the picture.
     */
    private fun eraserStickerToolListsTheServersStickersAndATapPutsOneOnThePicture(home: MainActivity) {
        org.robolectric.shadows.ShadowChoreographer.setPaused(true)
        try {
            home.findViewById<View>(R.id.iv_function_photo_eraser).performClick()
            idle()
            val page = Robolectric.buildActivity(com.ralbenex.photoeraser.PhotoEraserActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
            idle()
            val images = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val stored = home.contentResolver.query(images, arrayOf("_id"), null, null, null)!!
                .use { it.moveToFirst(); android.content.ContentUris.withAppendedId(images, it.getLong(0)) }
            AppStart.answerSystemPicker(page, stored)
            fun canvas() = AppStart.views(page.window.decorView).filterIsInstance<com.ralbenex.commont.render.view.ProxyView>().firstOrNull()
            assertTrue(AppStart.settleUntil { canvas()?.proxy is unnamed.OrgDrawProxyView })
            val tools = AppStart.views(page.window.decorView).filterIsInstance<com.ralbenex.commont.adapter.navigation.ControllerNavigationView>().first()
                .let { AppStart.views(it).filterIsInstance<androidx.recyclerview.widget.RecyclerView>().first() }
            val at = (tools.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.indexOfFirst { (it as unnamed.PhotoEraserController).type == 19 }
            assertTrue(AppStart.settleUntil {
                (tools.layoutManager as androidx.recyclerview.widget.LinearLayoutManager).scrollToPositionWithOffset(at, 0)
                tools.requestLayout(); idle()
                tools.findViewHolderForAdapterPosition(at) != null
            })
            tools.findViewHolderForAdapterPosition(at)!!.itemView.performClick()
            assertTrue(AppStart.settleUntil { canvas()?.proxy is unnamed.StickersController })
            assertTrue(AppStart.settleUntil { AppStart.nodes(page).any { it.text() == page.getString(com.ralbenex.stickers.R.string.ie_bg_import_album) } })
            val dao = com.ralbenex.database.TelsaTecDatabase.getDatabase(home).getStickersIdDao()
            assertTrue(AppStart.settleUntil {
                kotlinx.coroutines.runBlocking { dao.getByDomestic(true) + dao.getByDomestic(false) }
                    .any { it.className == "shapes" && it.classNameUrl == System.getProperty("telsatec.server") + "files/stickers/heart.png" }
            })
            // The panel shows the stored class as its chip and the class's stickers in its grid; a tap on one
            // downloads it from the stand-in and puts it on the picture.
            assertTrue(AppStart.settleUntil { AppStart.layOut(page); AppStart.nodes(page).any { it.text() == "Shapes" } })
            val editor = (canvas()!!.proxy as unnamed.StickersController).stickers
            assertEquals(0, editor.stickerCount)
            fun cells() = AppStart.nodes(page).filter { node ->
                node.config.contains(SemanticsActions.OnClick) &&
                    generateSequence(node.parent) { it.parent }.any { it.config.contains(SemanticsProperties.VerticalScrollAxisRange) }
            }
            assertTrue(AppStart.settleUntil { AppStart.layOut(page); cells().size == 2 })
            cells().first().config[SemanticsActions.OnClick].action!!.invoke()
            assertTrue(AppStart.settleUntil { AppStart.layOut(page); editor.stickerCount == 1 })
        } finally {
            org.robolectric.shadows.ShadowChoreographer.setPaused(false)
            // The eraser's picker start stays in the list of all starts: the later parts read that list afresh.
            while (shadowOf(home).nextStartedActivity != null) Unit
        }
    }

    /** The home's tutorial, its start (login first) and its jump. */
    private fun tutorialAsksForLoginAndItsJumpOpensTheTaughtFeature(home: MainActivity) {
        val row = home.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.tutorial_list)
        assertTrue(AppStart.settleUntil { (row.adapter?.itemCount ?: 0) > 1 })
        row.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        assertTrue(home.topFragment is com.ralbenex.tutorial.TutorialDetailFragment)
        AppStart.settle()
        // The tutorial's page shows its steps and "start now"; unsigned, start asks for the login page.
        val start = home.getString(com.ralbenex.tutorial.R.string.label_start_now)
        assertTrue(AppStart.settleUntil { AppStart.nodes(home).any { it.text() == "Erase" } })
        for (way in 0..2) {
            tapText(home, start)
            idle()
            val login = shadowOf(home).nextStartedActivityForResult
            assertEquals(com.ralbenex.account.activity.LoginActivity::class.java.name, login.intent.component?.className)
            shadowOf(home).nextStartedActivity // the same start, in the host's list of starts
            signInPageReportsEachRefusal(login.intent, way)
            // Back unsigned: no jump.
            shadowOf(home).receiveResult(login.intent, Activity.RESULT_CANCELED, null)
            idle()
            assertNull(shadowOf(home).nextStartedActivity)
        }
        // The jump the tutorial's start makes: its sign opens the taught tool.
        Router.builder().module("Main").action("tutorialJump").param("tutorial_base_sign", "ESMCBTIATag_RemoveObject").build().call()
        idle()
        val jump = shadowOf(home).nextStartedActivity
        assertEquals(com.ralbenex.photoeraser.PhotoEraserActivity::class.java.name, jump.component?.className)
        assertEquals(0, jump.getIntExtra("FUNCTION_TYPE", -1))
    }

    /** The user center: clear cache, and the pages its rows open. */
    private fun userCenterClearsTheCacheAndOpensItsPages(home: MainActivity) {
        val cached = java.io.File(home.cacheDir, "image_manager_disk_cache").apply { mkdirs() }.resolve("cached.0")
        cached.writeBytes(ByteArray(50_000))
        // The home's settings icon starts it.
        home.findViewById<View>(R.id.iv_setting).performClick()
        idle()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(com.ralbenex.account.UserCenterActivity::class.java.name, intent.component?.className)
        val page = Robolectric.buildActivity(com.ralbenex.account.UserCenterActivity::class.java, intent).setup().get()
        AppStart.settle()
        // Clear cache: the row shows the size; asked and confirmed, the cache is cleared and the row shows none.
        assertTrue(AppStart.settleUntil { AppStart.nodes(page).any { it.text().endsWith("KB") } })
        tapText(page, page.getString(com.ralbenex.usercenter.R.string.setting_clean_cache))
        idle()
        val ask = ShadowDialog.getLatestDialog()
        AppStart.views(ask.window!!.decorView).first { it is android.widget.TextView && it.text == page.getString(com.ralbenex.commont.R.string.dialog_confirm) }
            .performClick()
        assertTrue(AppStart.settleUntil { !cached.exists() })
        assertTrue(AppStart.settleUntil { AppStart.nodes(page).any { it.text().endsWith("0.00B") } })
        assertFalse(AppStart.nodes(page).any { it.text().endsWith("KB") })
        ShadowDialog.getLatestDialog()?.dismiss()

        // Each row opens its page (the user center opened again for each, as the settings icon opens it).
        val strings = com.ralbenex.usercenter.R.string::class.java
        fun open(row: String, shows: (Activity) -> Boolean): androidx.activity.ComponentActivity {
            val center = Robolectric.buildActivity(com.ralbenex.account.UserCenterActivity::class.java, intent).setup().get()
            AppStart.settle(5)
            tapText(center, center.getString(strings.getField(row).getInt(null)))
            assertTrue(row, AppStart.settleUntil { AppStart.layOut(center); shows(center) })
            return center
        }
        fun Activity.shown(text: String) = AppStart.nodes(this).any { it.text().contains(text) }
        open("setting_privacy_policy") {
            AppStart.views(it.window.decorView).any { it is android.webkit.WebView && shadowOf(it).lastLoadedUrl?.contains("privacy") == true }
        }
        // In-app update. The start's check (this build's channel, qq) offered the stand-in's newer version (81; this
        // build is 80) in its dialog.
        val offered = "Faster saving"
        assertTrue(AppStart.settleUntil {
            ShadowDialog.getShownDialogs().any { d -> AppStart.views(d.window!!.decorView).any { it is android.widget.TextView && it.text.contains(offered) } }
        })
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        // The About page asks the account host too and offers it; its download goes to the system download manager,
        // the test doing the manager's work (the served file into the request's destination, then its broadcast);
        // the app then starts the package install of the downloaded file.
        val update = "检查更新"
        val about = open("mine_about_us") { it.shown("v2.30.0") }
        assertTrue(AppStart.settleUntil { AppStart.layOut(about); about.shown(update) })
        tapText(about, update)
        val manager = about.getSystemService(android.app.DownloadManager::class.java)
        val id = manager.query(android.app.DownloadManager.Query()).use { assertTrue(it.moveToFirst()); it.getLong(it.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_ID)) }
        val request = org.robolectric.shadow.api.Shadow.extract<org.robolectric.shadows.ShadowDownloadManager.ShadowRequest>(shadowOf(manager).getRequest(id))
        assertEquals("/files/update/telsatec.apk", request.uri.path)
        val stored = java.io.File(request.destination.path!!)
        stored.writeBytes(java.net.URL(request.uri.toString()).readBytes())
        request.status = android.app.DownloadManager.STATUS_SUCCESSFUL
        while (shadowOf(about).nextStartedActivity != null) continue
        about.sendBroadcast(android.content.Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id))
        idle()
        val install = shadowOf(about).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals(manager.getUriForDownloadedFile(id), install.data)
        assertTrue(stored.readText().startsWith("placeholder"))
        // With the data's version not newer than the app's (the app at 81), the page offers nothing.
        val build = unnamed.AppFeatures.getBuildConfig()
        unnamed.AppFeatures.setBuildConfig(build.copy(versionCode = 81))
        val asked = server.received.count { it.first == "system/checkVersion" }
        val current = open("mine_about_us") { it.shown("v2.30.0") }
        assertTrue(AppStart.settleUntil { server.received.count { it.first == "system/checkVersion" } > asked })
        AppStart.settle(5)
        AppStart.layOut(current)
        assertFalse(current.shown(update))
        unnamed.AppFeatures.setBuildConfig(build)
        open("setting_customer_service") { it.shown("contact@mail.example") }
        // Purchase records and the cloud album need a login: the login page shows in their place.
        val records = open("mine_buy_log") { it.shown(page.getString(com.ralbenex.usercenter.R.string.mine_login).trim()) }
        // Back from the login shown in its place: the user center's rows are there again.
        records.onBackPressedDispatcher.onBackPressed()
        assertTrue(AppStart.settleUntil { AppStart.layOut(records); records.shown(records.getString(com.ralbenex.usercenter.R.string.mine_buy_log)) })
        open("cloud_center") { it.shown(page.getString(com.ralbenex.usercenter.R.string.mine_login).trim()) }
        // Permission management: each permission with its state. A missing one is explained, then asked for; a
        // granted one (the pictures, granted by main()) opens the app's system settings.
        val perms = open("setting_permission_management") { it.shown(it.getString(com.ralbenex.usercenter.R.string.permission_camera)) }
        tapText(perms, perms.getString(com.ralbenex.usercenter.R.string.permission_camera))
        idle()
        val explain = ShadowDialog.getLatestDialog() as com.ralbenex.commont.permissions.PermissionsDialog
        explain.findViewById<View>(com.ralbenex.commont.R.id.confirm)!!.performClick()
        idle()
        assertTrue(shadowOf(perms).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.CAMERA))
        tapText(perms, perms.getString(com.ralbenex.usercenter.R.string.permission_storage))
        idle()
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(perms).nextStartedActivity.action)
        // Rate: the store's page for this app.
        tapText(page, page.getString(com.ralbenex.usercenter.R.string.setting_comment))
        idle()
        assertTrue(shadowOf(page).nextStartedActivity.data.toString().startsWith("market://details?id=" + page.packageName))
    }

    /**
     * The login page as the tutorial's start opens it: password, WeChat, QQ, SMS code, reset password and register each
     * send their request (the stand-in's account host refuses every one) and show the refusal as a toast; nobody is
     * signed in.
     */
    private fun signInPageReportsEachRefusal(intent: android.content.Intent, way: Int) {
        val page = Robolectric.buildActivity(com.ralbenex.account.activity.LoginActivity::class.java, intent).setup().get()
        AppStart.settle()
        val ids = com.ralbenex.usercenter.R.id::class.java
        fun view(name: String): View = AppStart.views(page.window.decorView)
            .last { it.isShown && it.id == ids.getField(name).getInt(null) }
        fun type(name: String, text: String) = (view(name) as android.widget.TextView).setText(text)
        fun agree() { (view("cb_login_info") as android.widget.CheckBox).isChecked = true }
        fun refused(tap: String, path: String? = null) {
            val before = server.received.size
            org.robolectric.shadows.ShadowToast.reset()
            view(tap).performClick()
            assertTrue(tap, AppStart.settleUntil { org.robolectric.shadows.ShadowToast.getTextOfLatestToast()?.contains("not available") == true })
            if (path != null) assertTrue(tap, server.received.drop(before).any { it.first.endsWith(path) })
            idle()
        }
        type("et_name", "13800000000")
        agree()
        when (way) {
            0 -> {
                // Password; WeChat and QQ through the share SDK's stand-in; then SMS: the code and the login with it.
                type("et_psd", "secret")
                refused("tv_login", "localLogin")
                refused("ll_wx")
                refused("ll_qq")
                view("tv_sms").performClick()
                AppStart.settle()
                assertEquals("13800000000", (view("et_name") as android.widget.TextView).text.toString())
                refused("tv_code")
                type("et_code", "1234")
                refused("tv_login")
                // Back to the password login: the login page's content is there again.
                view("tv_name_login").performClick()
                assertTrue(AppStart.settleUntil { AppStart.layOut(page); AppStart.views(page.window.decorView).any { it.isShown && it.id == ids.getField("tv_sms").getInt(null) } })
            }
            1 -> {
                // Register: its tab, a code, then the account with code and password.
                tapText(page, page.getString(com.ralbenex.usercenter.R.string.mine_register))
                AppStart.settle()
                type("et_name", "13900000000")
                refused("tv_code")
                type("et_code", "1234")
                type("et_psd", "secret")
                agree()
                refused("tv_login")
            }
            else -> {
                // Forgotten password: the account, a code and the new password.
                view("tv_forgot").performClick()
                AppStart.settle()
                view("tv_confirm").performClick()
                AppStart.settle()
                refused("tv_code")
                type("et_code", "1234")
                type("et_psd", "secret2")
                refused("tv_confirm", "resetPwd")
            }
        }
        assertFalse(VipManager.getInstance().isLoggedIn())
    }

    /** Taps the clickable node that holds [text], as a finger on it does; a list not showing it yet is scrolled to it. */
    private fun tapText(activity: Activity, text: String) {
        fun find() = AppStart.nodes(activity).firstOrNull { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
        for (step in listOf(400f, -400f)) repeat(10) {
            if (find() != null) return@repeat
            AppStart.nodes(activity).firstOrNull { it.config.contains(SemanticsProperties.VerticalScrollAxisRange) }
                ?.config?.getOrNull(SemanticsActions.ScrollBy)?.action?.invoke(0f, step)
            idle()
        }
        generateSequence(find()!!) { it.parent }
            .first { it.config.contains(SemanticsActions.OnClick) }.config[SemanticsActions.OnClick].action!!.invoke()
    }

    /**
     * Measures and lays out the page's Compose views. Compose lays out a changed layout (a lazy list's new items) on the
     * view's next draw, and this host draws no window; so the test lays them out as a frame would.
     */
    /**
     * Taps the result of feature [tag]; where the result list is not laid out on this host, makes the call its tap
     * makes (the list's item click hands the route to FunctionLauncher).
     */
    private fun open(page: SearchActivity, model: SearchViewModel, tag: Int) {
        val data = model.searchResult.value!!
        val route = data.routeRepositoryMap.keys.first { it.tag == tag }
        val shown = nodes(page).firstOrNull { it.config.contains(SemanticsActions.OnClick) && it.text() == page.getString(route.name) }
        if (shown != null) shown.config[SemanticsActions.OnClick].action!!.invoke()
        else FunctionLauncher.openFunction(page, data.routeRepositoryMap[route] as BaseSearchRouter<Any?>, route)
        idle()
    }

    private fun findCompose(view: View): View? {
        if (view is RootForTest) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findCompose(view.getChildAt(i))?.let { return it }
        return null
    }
}
