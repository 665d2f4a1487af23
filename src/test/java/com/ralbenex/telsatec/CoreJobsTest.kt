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
// The feedback page's send runs on its composition's coroutine scope, which here lands only in the first test of
// the JVM (after another test's pages, a send posts nothing): the tests run by name, the feedback test first.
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
        val page = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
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
    }

    @Test
    fun vipPageOpensFromItsRouteAndStaysUnpaid() {
        main()
        Router.builder().module("User").action("UserVip").build().call()
        idle()
        val vip = Robolectric.buildActivity(OpenVipActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
        AppStart.settle()
        // The member page: what membership gives, the agreement and the buy button.
        assertTrue(nodes(vip).any { it.text() == "AI painting" })
        val buy = nodes(vip).last { it.config.contains(SemanticsActions.OnClick) && it.text().isNotEmpty() && !it.text().contains("《") }
        // The stand-in has no product list to offer, so a tap on buy has nothing to buy: no order, no member.
        buy.config[SemanticsActions.OnClick].action!!.invoke()
        AppStart.settle(5)
        assertFalse(vip.isFinishing)
        assertFalse(VipManager.getInstance().isVip())
    }

    @Test
    fun accountFeedbackSendsAndTheStandInStoresIt() {
        val home = main()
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
    }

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
