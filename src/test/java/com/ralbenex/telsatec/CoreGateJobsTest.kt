package com.ralbenex.telsatec

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.belroro.ads.AdBannerView
import com.ralbenex.account.UserCenterActivity
import com.ralbenex.photoeraser.PhotoEraserActivity
import com.ralbenex.photoeraser.tapItem
import com.ralbenex.telsatec.AppStart.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import unnamed.VipManager

/**
 * The core's gated entries from the started app, as their user reaches them: the in-screen ads and the web image
 * search of the eraser's sticker tool, then the user center's cloud backup and account center (their login gate, the
 * sign-in refused) and its purchase notes.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [TestPicture.ShadowOsDup::class])
class CoreGateJobsTest {
    @get:Rule
    val server = StandInServer()

    @Test
    fun adsWebSearchAndTheUserCentersGatesStayShut() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val picture = AppStart.putPicture(width = 96, height = 96)
        val home = AppStart.toMainScreen()

        // In-screen ads (job 33): the eraser page's two banners ask the ads layer as the page starts; their switch is
        // the channel's ad configuration, which the ads vendor's host (asked at the agreement; the stand-in has none)
        // did not give, so no ad is loaded: the banners stay empty, no height, and the page goes on with its picture.
        ShadowChoreographer.setPaused(true)
        try {
            home.findViewById<View>(R.id.iv_function_photo_eraser).performClick()
            idle()
            val eraser = Robolectric.buildActivity(PhotoEraserActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
            idle()
            AppStart.answerSystemPicker(eraser, picture)
            fun canvas() = AppStart.views(eraser.window.decorView).filterIsInstance<com.ralbenex.commont.render.view.ProxyView>().firstOrNull()
            assertTrue(AppStart.settleUntil { canvas()?.proxy is unnamed.OrgDrawProxyView })
            assertTrue(AppStart.settleUntil { server.asked.contains("advChannelConfig/findJson") })
            val banners = AppStart.views(eraser.window.decorView).filterIsInstance<AdBannerView>()
            assertEquals(2, banners.size)
            banners.forEach { assertEquals(0, it.adsFrameLayout.childCount); assertEquals(0, it.height) }

            // Web image search (job 35), from the sticker tool's search field: the query passes the text review (its
            // service unanswered, the local word list), then the search engine's key is hidden, so it refuses before
            // any search request and the panel shows its network failure and retry.
            val tools = AppStart.views(eraser.window.decorView).filterIsInstance<com.ralbenex.commont.adapter.navigation.ControllerNavigationView>().first()
                .let { AppStart.views(it).filterIsInstance<androidx.recyclerview.widget.RecyclerView>().first() }
            tapItem(tools) { (it as unnamed.PhotoEraserController).type == 19 }
            assertTrue(AppStart.settleUntil { canvas()?.proxy is unnamed.StickersController })
            assertTrue(AppStart.settleUntil { AppStart.layOut(eraser); AppStart.nodes(eraser).any { it.config.contains(SemanticsActions.SetText) } })
            AppStart.nodes(eraser).first { it.config.contains(SemanticsActions.SetText) }
                .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("cat"))
            idle()
            AppStart.layOut(eraser)
            AppStart.nodes(eraser).first { it.config.contains(SemanticsActions.OnImeAction) }
                .config[SemanticsActions.OnImeAction].action!!.invoke()
            val failed = eraser.getString(com.ralbenex.commont.R.string.network_fail_retry)
            val shownText = { AppStart.nodes(eraser).map { it.text() } }
            assertTrue(AppStart.settleUntil { AppStart.layOut(eraser); shownText().contains(failed) })
            assertFalse(server.asked.contains("api"))
            // A query holding a word of the bundled list is refused by that review: the panel shows no results.
            AppStart.nodes(eraser).first { it.config.contains(SemanticsActions.SetText) }
                .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("street violence"))
            idle()
            AppStart.layOut(eraser)
            AppStart.nodes(eraser).first { it.config.contains(SemanticsActions.OnImeAction) }
                .config[SemanticsActions.OnImeAction].action!!.invoke()
            val none = eraser.getString(com.ralbenex.stickers.R.string.sticker_search_empty_hint)
            assertTrue(AppStart.settleUntil { AppStart.layOut(eraser); shownText().contains(none) })
        } finally {
            ShadowChoreographer.setPaused(false)
            while (shadowOf(home).nextStartedActivity != null) Unit
        }

        // The user center, as the home's settings icon opens it.
        home.findViewById<View>(R.id.iv_setting).performClick()
        idle()
        val center = shadowOf(home).nextStartedActivity
        val strings = com.ralbenex.usercenter.R.string::class.java
        val signIn = home.getString(com.ralbenex.usercenter.R.string.mine_login).trim()

        // Cloud backup (job 14) and the account center, where the phone is bound and the account managed (jobs 19,
        // 20): unsigned, each shows the login page in its place; a sign-in there goes to the account host, which
        // refuses, the page says so in a toast and stays: nobody is signed in and the cloud page or account page
        // does not open.
        for (row in listOf("cloud_center", "mine_account_center")) {
            val page = Robolectric.buildActivity(UserCenterActivity::class.java, center).setup().get()
            AppStart.settle(5)
            tapText(page, page.getString(strings.getField(row).getInt(null)))
            assertTrue(row, AppStart.settleUntil { AppStart.layOut(page); AppStart.nodes(page).any { it.text().contains(signIn) } })
            val ids = com.ralbenex.usercenter.R.id::class.java
            fun view(name: String): View = AppStart.views(page.window.decorView).last { it.isShown && it.id == ids.getField(name).getInt(null) }
            (view("et_name") as TextView).text = "13800000000"
            (view("et_psd") as TextView).text = "secret"
            (view("cb_login_info") as android.widget.CheckBox).isChecked = true
            val before = server.received.size
            ShadowToast.reset()
            view("tv_login").performClick()
            assertTrue(row, AppStart.settleUntil { ShadowToast.getTextOfLatestToast()?.contains("not available") == true })
            assertTrue(row, server.received.drop(before).any { it.first.endsWith("localLogin") })
            AppStart.settle(3)
            AppStart.layOut(page)
            assertTrue(row, view("tv_login").isShown)
            assertFalse(VipManager.getInstance().isLoggedIn())
        }

        // Purchase notes (the user center's legal row): the notes page shows what membership is and how to reach the
        // seller.
        val notes = Robolectric.buildActivity(UserCenterActivity::class.java, center).setup().get()
        AppStart.settle(5)
        tapText(notes, notes.getString(com.ralbenex.usercenter.R.string.mine_purchase_notes))
        val contact = notes.getString(com.ralbenex.usercenter.R.string.label_buying_13)
        assertTrue(AppStart.settleUntil {
            AppStart.layOut(notes)
            AppStart.views(notes.window.decorView).any { it is TextView && it.isShown && it.text.toString() == contact }
        })
        assertFalse(VipManager.getInstance().isVip())
    }

    private fun androidx.compose.ui.semantics.SemanticsNode.text(): String =
        config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text } ?: ""

    /** Taps the clickable node that holds [text]; a list not showing it yet is scrolled to it. */
    private fun tapText(activity: Activity, text: String) {
        fun find() = AppStart.nodes(activity).firstOrNull { it.text() == text }
        repeat(20) {
            if (find() != null) return@repeat
            AppStart.nodes(activity).firstOrNull { it.config.contains(SemanticsProperties.VerticalScrollAxisRange) }
                ?.config?.getOrNull(SemanticsActions.ScrollBy)?.action?.invoke(0f, 400f)
            idle()
        }
        generateSequence(find()!!) { it.parent }
            .first { it.config.contains(SemanticsActions.OnClick) }.config[SemanticsActions.OnClick].action!!.invoke()
    }
}
