package com.ralbenex.telsatec

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.ralbenex.account.UserCenterActivity
import com.ralbenex.account.subscribe.discount.DiscountPayActivity
import com.ralbenex.commont.signin.InviteFriendsDialog
import com.ralbenex.commont.signin.SignInDialog
import com.ralbenex.commont.signin.SignInView
import com.ralbenex.telsatec.AppStart.idle
import com.ralbenex.photoeraser.openTool
import com.ralbenex.photoeraser.tapNode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import unnamed.SignInConfig
import unnamed.VipManager

/**
 * More jobs of the core, each from the started app as its user reaches it: the daily sign-in, the invite, the
 * discount offer and the user center's suggestions form, legal and filing pages.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = [TestPicture.ShadowOsDup::class])
class CoreMoreJobsTest {
    @get:Rule
    val server = StandInServer()

    private val commont = com.ralbenex.commont.R.id::class.java

    @Test
    fun signInInviteDiscountOfferAndTheUserCentersPages() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val picture = AppStart.putPicture(width = 96, height = 96)
        val home = AppStart.toMainScreen()

        // Detection (job 37), as the object eraser's "Automatic" mode asks for it (home → eraser → a picture): the
        // detection service's key is hidden, so the helper refuses before any request and the page says the network
        // failed.
        home.findViewById<View>(R.id.iv_function_photo_eraser).performClick()
        idle()
        val eraser = Robolectric.buildActivity(com.ralbenex.photoeraser.PhotoEraserActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        idle()
        AppStart.answerSystemPicker(eraser, picture)
        assertTrue(AppStart.settleUntil {
            AppStart.views(eraser.window.decorView).filterIsInstance<com.ralbenex.commont.render.view.ProxyView>().firstOrNull()?.proxy is unnamed.OrgDrawProxyView
        })
        eraser.openTool(0)
        eraser.tapNode(eraser.getString(com.ralbenex.photoeraser.R.string.label_effect_automatic))
        val failed = eraser.getString(com.ralbenex.commont.R.string.network_fail_retry)
        assertTrue(AppStart.settleUntil { ShadowToast.getTextOfLatestToast() == failed })
        assertFalse(server.asked.any { it.endsWith("process") })
        while (shadowOf(home).nextStartedActivity != null) Unit

        // Daily sign-in (job 11): the home's card shows the dialog, which checks in today; the first day is marked
        // (its cell is drawn in the signed colour, the next days not). No configuration offers the rewarded-video
        // fill here (its daily limit stays 0), so its button stays hidden.
        home.findViewById<View>(R.id.sign_in_image).performClick()
        idle()
        val signIn = ShadowDialog.getLatestDialog() as SignInDialog
        assertTrue(AppStart.settleUntil { SignInConfig.checkInDays == 1 })
        AppStart.settle(5)
        val days = signIn.findViewById<SignInView>(commont.getField("day_list").getInt(null))!!
        val drawn = Bitmap.createBitmap(days.width, days.height, Bitmap.Config.ARGB_8888).also { days.draw(Canvas(it)) }
        val cells = SignInView::class.java.getDeclaredField("days").apply { isAccessible = true }.get(days) as List<*>
        // A cell's background, beside its label and mark (the left edge, half-way down).
        fun background(day: Int) = (cells[day] as Drawable).bounds.let { drawn.getPixel(it.left + it.width() / 10, it.centerY()) }
        assertNotEquals(background(1), background(0))
        assertEquals(background(1), background(2))
        assertEquals(View.GONE, signIn.findViewById<View>(commont.getField("video_sign_in").getInt(null))!!.visibility)
        signIn.dismiss()

        // Invite (job 12): the free-VIP card's dialog; "invite now" starts the share sheet; back from it the invite
        // counts as done and the button claims. The claim renews the sign-in discount through the app's paid offers,
        // which this build hands in none of: nothing is granted and the dialog stays.
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent.createChooser(send, null),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "android"; name = "ChooserActivity" } },
        )
        home.findViewById<View>(R.id.free_vip_image).performClick()
        idle()
        val invite = ShadowDialog.getLatestDialog() as InviteFriendsDialog
        val now = invite.findViewById<TextView>(commont.getField("now").getInt(null))!!
        now.performClick()
        idle()
        val share = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertEquals(Intent.ACTION_SEND, share.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.action)
        val instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()
        instrumentation.callActivityOnPause(home)
        idle()
        android.app.Activity::class.java.getDeclaredMethod("performResume", Boolean::class.javaPrimitiveType, String::class.java)
            .apply { isAccessible = true }.invoke(home, false, "back from the share sheet")
        AppStart.settle(3)
        assertTrue(SignInConfig.inviteFriendsFinished)
        assertEquals(home.getString(com.ralbenex.commont.R.string.claim_now), now.text.toString())
        com.ralbenex.commont.base.activity.BaseActivity::class.java.getDeclaredField("lastClickTime")
            .apply { isAccessible = true }.setLong(null, 0L)
        now.performClick()
        AppStart.settle(3)
        assertTrue(invite.isShowing)
        assertTrue(SignInConfig.hasDiscount)
        invite.dismiss()

        // Discount offer (job 23), as the discount shortcut opens it: the page asks the member host for its product,
        // which the stand-in's products lack; the page says the request timed out and closes. No purchase is made.
        val shortcut = Intent("ShortcutDispatcher", Uri.parse("discount:shortcut"), app, ShortcutDispatcherActivity::class.java)
        val dispatcher = Robolectric.buildActivity(ShortcutDispatcherActivity::class.java, shortcut).setup().get()
        idle()
        val offer = Robolectric.buildActivity(DiscountPayActivity::class.java, shadowOf(dispatcher).nextStartedActivity).setup().get()
        assertTrue(AppStart.settleUntil { offer.isFinishing })
        assertTrue(server.received.any { it.first.startsWith("api/member/product") })
        assertEquals(offer.getString(com.ralbenex.usercenter.R.string.time_out), ShadowToast.getTextOfLatestToast())
        assertFalse(VipManager.getInstance().isVip())

        // The user center (the home's settings icon): each legal row loads its agreement page (jobs 28), the AI
        // filing row shows its page (job 29).
        home.findViewById<View>(R.id.iv_setting).performClick()
        idle()
        val center = shadowOf(home).nextStartedActivity
        val strings = com.ralbenex.usercenter.R.string::class.java
        for ((row, page) in listOf(
            "setting_user_agreement" to "app/userAgreement", "setting_privacy_policy" to "app/privacy",
            "setting_pi_collection" to "app/userInfo", "setting_third_shared_inventory" to "app/thirdSDK",
        )) {
            val page0 = Robolectric.buildActivity(UserCenterActivity::class.java, center).setup().get()
            AppStart.settle(5)
            tapText(page0, page0.getString(strings.getField(row).getInt(null)))
            assertTrue(row, AppStart.settleUntil {
                AppStart.layOut(page0)
                AppStart.views(page0.window.decorView).any { it is android.webkit.WebView && shadowOf(it).lastLoadedUrl?.contains(page) == true }
            })
        }
        // Feature suggestions (job 26): the form posts the text to the stand-in, which stores it; the page shows its
        // success tip, then goes back to the list.
        val connectivity = com.ralbenex.codeutils.AppUtils.getApplication().getSystemService(android.net.ConnectivityManager::class.java)
        val online = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        val suggest = Robolectric.buildActivity(UserCenterActivity::class.java, center).setup().get()
        AppStart.settle(5)
        tapText(suggest, suggest.getString(strings.getField("set_function_suggestions").getInt(null)))
        assertTrue(AppStart.settleUntil { AppStart.layOut(suggest); AppStart.nodes(suggest).any { it.config.contains(SemanticsActions.SetText) } })
        AppStart.nodes(suggest).first { it.config.contains(SemanticsActions.SetText) }
            .config[SemanticsActions.SetText].action!!.invoke(androidx.compose.ui.text.AnnotatedString("More brushes, please"))
        AppStart.settle(2)
        AppStart.layOut(suggest)
        val submit = suggest.getString(com.ralbenex.commont.R.string.describe_submitnow)
        AppStart.nodes(suggest).first { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(submit) == true }
            .config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(AppStart.settleUntil { ShadowDialog.getLatestDialog() is unnamed.FeedbackApiHelper.SuccessDialog })
        assertTrue(server.received.any { it.first == "feedback" && it.second.contains("More brushes, please") })
        assertTrue(AppStart.settleUntil { AppStart.layOut(suggest); AppStart.nodes(suggest).none { it.config.contains(SemanticsActions.SetText) } })

        val filing = Robolectric.buildActivity(UserCenterActivity::class.java, center).setup().get()
        AppStart.settle(5)
        val title = filing.getString(com.ralbenex.usercenter.R.string.mine_ai_icp_filing)
        tapText(filing, title)
        assertTrue(AppStart.settleUntil { AppStart.layOut(filing); AppStart.nodes(filing).count { it.text() == title } >= 2 })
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
