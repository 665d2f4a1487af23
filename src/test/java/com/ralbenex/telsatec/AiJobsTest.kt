package com.ralbenex.telsatec

import android.Manifest
import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import coil3.request.ErrorResult
import coil3.request.ImageRequest
import coil3.request.ImageResult
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.feedback.FeedbackActivity
import com.ralbenex.photoeraser.PhotoEraserActivity
import com.ralbenex.photorecover.DefinitionActivity
import com.ralbenex.telsatec.AppStart.idle
import com.tencent.mmkv.MMKV
import com.telsatec.aiextension.AiExtensionActivity
import com.telsatec.aiextension.AiExtensionViewModel
import com.telsatec.aihair.AiHairActivity
import com.telsatec.oneclickcutout.OneClickCutoutActivity
import com.telsatec.oneclickcutout.OneClickCutoutViewModel
import com.telsatec.oneclickcutout.controller.background.BackgroundController
import com.telsatec.oneclickcutout.controller.background.ColorMaterial
import com.telsatec.oneclickcutout.controller.stoke.StokeController
import com.telsatec.search.SearchActivity
import com.telsatec.search.SearchViewModel
import com.ralbenex.aiartist.AIArtistActivity
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import unnamed.AspectRatio
import unnamed.BaseSearchRouter
import unnamed.FeedbackApiHelper
import unnamed.FunctionLauncher
import unnamed.PrivacyStore
import unnamed.requestAi

/**
 * Jobs of the AI part, each from the started app as its user reaches it, on a picture the run put into the media
 * store, past the member gate (the test's own call makes the user a member). The AI services need a key that stays
 * hidden (`AccessKey`, `AiApi.fetchToken`): each refuses before any request, and its page shows that answer.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [TestPicture.ShadowOsSeek::class])
class AiJobsTest {

    @get:Rule
    val server = StandInServer()

    /** The started app's main screen, a picture in the media store, a member (the test's own call), online. */
    private fun main(): MainActivity {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        // Large enough for the definition page (under 200 px a side it asks for another picture).
        AppStart.putPicture("portrait.png", 320, 240)
        val home = AppStart.toMainScreen()
        PrivacyStore.token = "member"
        MMKV.mmkvWithID("account_data_meter").encode("perMem", true)
        val connectivity = AppUtils.getApplication().getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        return home
    }

    @Test
    fun aiFeaturesOpenOnThePickedPictureAndTheirKeyGatedServicesRefuse() {
        val home = main()
        home.findViewById<View>(R.id.btn_search).performClick()
        idle()
        val search = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val model = ViewModelProvider(search)[SearchViewModel::class.java]
        AppStart.settle()
        // (The app's picker answers only within one test method of a JVM: the six features run here in turn.)

        // Expand: the page opens on the picture (it had closed at once: its view model was read before it was
        // made); a ratio and go run the outpaint, whose queue needs the hidden key: "network failed".
        var page: ActivityController<out Activity> = open(search, model, "expand", 0, AiExtensionActivity::class.java)
        val expand = ViewModelProvider(page.get() as ComponentActivity)[AiExtensionViewModel::class.java]
        assertTrue(waitFor(page.get()) { expand.getBitmapState() != null })
        assertFalse(page.get().isFinishing)
        assertEquals(320, expand.getBitmapState()!!.width)
        val messages = CopyOnWriteArrayList<String>()
        @OptIn(DelicateCoroutinesApi::class)
        val watch = GlobalScope.launch(Dispatchers.Unconfined) { expand.getMessageFlow().collect { messages += it.first } }
        click(page.get(), "1:1")
        nodes(page.get()).last { it.config.contains(SemanticsActions.OnClick) }.config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(waitFor(page.get()) { messages.isNotEmpty() })
        watch.cancel()
        assertEquals(listOf(page.get().getString(com.ralbenex.commont.R.string.network_fail_retry)), messages)
        assertFalse(expand.hasHistory())
        // Its head's report button opens the report form (job 26): the report is posted to the stand-in, which stores
        // it; the form shows its success tip and closes.
        click(page.get(), page.get().getString(com.telsatec.aicore.R.string.ai_core_report))
        val report = Robolectric.buildActivity(FeedbackActivity::class.java, shadowOf(page.get()).nextStartedActivity).setup().get()
        shown = report
        step(10)
        nodes(report).first { it.config.contains(SemanticsActions.SetText) }
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("Not my picture"))
        step(2)
        val send = report.getString(com.ralbenex.commont.R.string.describe_submitnow)
        nodes(report).first { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(send) == true }
            .config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(waitFor(report) { ShadowDialog.getLatestDialog() is FeedbackApiHelper.SuccessDialog })
        assertTrue(server.received.any { it.first == "feedback" && it.second.contains("Not my picture") })
        assertTrue(waitFor(report) { report.isFinishing })
        close(page)

        // Upscale (lossless 2x) and clarity (enhance resolution): the page asks to go on with a large picture; the
        // upscale's on-device model is not in the tree, the enhance's service key is hidden: both show the
        // failure and close.
        for ((query, tag) in listOf("upscale" to 2, "clarity" to 1)) {
            ShadowToast.reset()
            page = open(search, model, query, tag, DefinitionActivity::class.java)
            step(30)
            dialogClick(page.get().getString(com.ralbenex.photorecover.R.string.resolution_enhance_continue))
            assertTrue(query, waitFor(page.get()) { page.get().isFinishing })
            assertEquals(query, page.get().getString(com.ralbenex.photorecover.R.string.fix_fail), ShadowToast.getTextOfLatestToast())
            close(page)
        }

        // Hair: the page opens on the picked picture, its styles shown; a style and the AI notice agreed to start the
        // generation (its loading page replaces the styles). It reads the picture back through its own image loader,
        // uploads it to OSS and asks for its content review, which the stand-in passes (the uploaded picture decodes;
        // a refusal would say "Something went wrong"). The hair mask's service key is hidden and refuses: the
        // generation fails after its two-second floor, the page says "network failed" in its message box and shows
        // its styles again.
        page = open(search, model, "hair", 5, AiHairActivity::class.java)
        assertTrue(waitFor(page.get()) { nodes(page.get()).any { it.text() == "Style 1" } })
        val asksBefore = server.asked.size
        click(page.get(), "Style 1")
        step(20)
        dialogClick("Agree")
        assertTrue(waitFor(page.get()) { nodes(page.get()).none { it.text() == "Style 1" } })
        val hairFailed = page.get().getString(com.ralbenex.commont.R.string.network_fail_retry)
        assertTrue(waitFor(page.get()) {
            ShadowDialog.getLatestDialog().let { it.isShowing && texts(it.window!!.decorView).contains(hairFailed) }
        })
        val hairAsks = server.asked.drop(asksBefore)
        assertTrue(hairAsks.toString(), "api/contentReviewImg" in hairAsks)
        assertTrue(waitFor(page.get()) { nodes(page.get()).any { it.text() == "Style 1" } })
        close(page)

        // Painting from text: a suggested description, generate, the AI notice agreed to; the painting service's
        // token is hidden, so the page shows the failure.
        page = open(search, model, "painting", 6, AIArtistActivity::class.java)
        step(30)
        click(page.get(), "Text")
        step(10)
        click(page.get(), "A cat sitting on the moon")
        step(10)
        nodes(page.get()).last { it.config.contains(SemanticsActions.OnClick) }.config[SemanticsActions.OnClick].action!!.invoke()
        step(20)
        dialogClick("Agree")
        val failed = page.get().getString(com.ralbenex.aiartist.R.string.ai_generate_error)
        assertTrue(waitFor(page.get()) { nodes(page.get()).any { it.text() == failed } })
        close(page)

        // One-tap cutout, from the home (in a later test method of the JVM this page's tool row stopped updating, as
        // the app's picker does, so it runs here too).
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        // The home's function list: "One-click cutout" opens the eraser on its cutout tool, which asks for a picture.
        val functions = home.findViewById<RecyclerView>(R.id.function_list)
        val name = home.getString(com.ralbenex.commont.R.string.function_one_click_cutout)
        (0 until functions.adapter!!.itemCount).map { functions.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { texts(it).contains(name) }.performClick()
        idle()
        val toEraser = shadowOf(home).nextStartedActivity
        assertEquals(PhotoEraserActivity::class.java.name, toEraser.component?.className)
        val eraser = Robolectric.buildActivity(PhotoEraserActivity::class.java, toEraser).setup().get()
        AppStart.answerSystemPicker(eraser, AppStart.putPicture("subject.png", 320, 240))
        // The tool hands the picture on through the cutout route.
        assertTrue(AppStart.settleUntil { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()?.component?.className == OneClickCutoutActivity::class.java.name })
        val toCutout = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        ShadowChoreographer.setPaused(true)
        val cutoutPage = Robolectric.buildActivity(OneClickCutoutActivity::class.java, toCutout).setup()
        shown = cutoutPage.get()
        val cutout = ViewModelProvider(cutoutPage.get())[OneClickCutoutViewModel::class.java]
        assertTrue(waitFor(cutoutPage.get()) { cutout.engine.getSourceBitmap() != null })
        step(50)
        // The page shows the picture and its refine tools; the cutout service's key is hidden, so no mask is made.
        assertEquals(320, cutout.engine.getSourceBitmap()!!.width)
        assertFalse(cutoutPage.get().isFinishing)
        val tools = nodes(cutoutPage.get()).map { it.text() }
        assertTrue(tools.toString(), tools.containsAll(listOf("Erase", "Region erasure", "Magic", "Restoration")))
        assertNull(cutout.engine.bitmapState)
        // The tool row scrolls to its outline-stroke and background tools; each tap makes that tool the page's own.
        nodes(cutoutPage.get()).last { it.config.contains(SemanticsActions.ScrollBy) }.config[SemanticsActions.ScrollBy].action!!.invoke(1000f, 0f)
        step(10)
        click(cutoutPage.get(), "Stroke")
        step(20)
        assertTrue(cutout.mode.toString(), cutout.mode is StokeController)
        click(cutoutPage.get(), "Background")
        step(20)
        assertTrue(cutout.mode.toString(), cutout.mode is BackgroundController)
        // Its panel's colour page: the palette and picker buttons, then the colours; the first colour becomes the
        // picture's background.
        click(cutoutPage.get(), cutoutPage.get().getString(com.telsatec.oneclickcutout.R.string.one_color))
        step(20)
        val tabs = nodes(cutoutPage.get()).first { it.text() == cutoutPage.get().getString(com.telsatec.oneclickcutout.R.string.one_color) }
        val toolRow = nodes(cutoutPage.get()).first { it.text() == "Background" }
        val swatches = nodes(cutoutPage.get()).filter {
            it.config.contains(SemanticsActions.OnClick) && it.size.width > 0 &&
                it.positionInRoot.y >= tabs.positionInRoot.y + tabs.size.height && it.positionInRoot.y < toolRow.positionInRoot.y - 30
        }.sortedWith(compareBy({ it.positionInRoot.y }, { it.positionInRoot.x }))
        assertTrue(swatches.size.toString(), swatches.size > 2)
        swatches[2].config[SemanticsActions.OnClick].action!!.invoke()
        step(20)
        val colours = cutoutPage.get().resources.obtainTypedArray(com.telsatec.oneclickcutout.R.array.one_click_color_array)
        val first = androidx.compose.ui.graphics.Color(colours.getColor(0, 0))
        colours.recycle()
        assertEquals(first, (cutout.engine.backgroundState.value as ColorMaterial).color)
        // Save (the top bar's last button): the result is rendered, written and handed back, and the page closes.
        nodes(cutoutPage.get()).filter { it.config.contains(SemanticsActions.OnClick) && it.positionInRoot.y < tabs.positionInRoot.y - 60 }
            .maxBy { it.positionInRoot.x }.config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(waitFor(cutoutPage.get()) { cutoutPage.get().isFinishing })
        close(cutoutPage)
    }

    /** Expand's loader on a source it cannot read: the load fails with the missing-input code (-7), not the upload's. */
    @Test
    fun expandWithoutItsPictureFailsAsMissingInput() {
        val app = RuntimeEnvironment.getApplication()
        val request = ImageRequest.Builder(app).data(AspectRatio((1L shl 32) or 1L)).build()
        var result: ImageResult? = null
        @OptIn(DelicateCoroutinesApi::class)
        GlobalScope.launch(Dispatchers.IO) { result = requestAi(app, Any()).execute(request) }
        assertTrue(AppStart.settleUntil { result != null })
        val error = (result as ErrorResult).throwable
        assertEquals(-7, error.javaClass.getMethod("getErrorCode").invoke(error))
    }

    /** Types [query] into the search page and opens the result [tag]; where it asks for a picture, picks one. */
    private fun <T : Activity> open(search: SearchActivity, model: SearchViewModel, query: String, tag: Int, expected: Class<T>): ActivityController<T> {
        val field = nodes(search).first { it.config.contains(SemanticsActions.SetText) }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(query))
        idle()
        nodes(search).first { it.config.contains(SemanticsActions.OnImeAction) }.config[SemanticsActions.OnImeAction].action!!.invoke()
        assertTrue(query, AppStart.settleUntil { model.searchResult.value?.routeRepositoryMap?.keys?.any { it.tag == tag } == true })
        // The result list has no height on this host: the call its tap makes.
        val data = model.searchResult.value!!
        val route = data.routeRepositoryMap.keys.first { it.tag == tag }
        @Suppress("UNCHECKED_CAST")
        FunctionLauncher.openFunction(search, data.routeRepositoryMap[route] as BaseSearchRouter<Any?>, route)
        AppStart.settle(3)
        val asked = shadowOf(search).peekNextStartedActivityForResult()?.intent?.component?.className
        val intent = if (asked == com.ralbenex.album.GalleryActivity::class.java.name) AppStart.pickFirstPicture(search)
            else shadowOf(search).nextStartedActivity
        assertEquals(query, expected.name, intent?.component?.className)
        // The AI pages' loading animations never end: frames advance only as the test steps the clock.
        ShadowChoreographer.setPaused(true)
        return Robolectric.buildActivity(expected, intent).setup().also { shown = it.get() }
    }

    private fun close(page: ActivityController<out Activity>) {
        page.pause().stop().destroy()
        shown = null
        ShadowChoreographer.setPaused(false)
    }

    /** The page in front, which [step] lays out. */
    private var shown: Activity? = null

    /**
     * Steps the clock; then lays out the page in front, as Compose's own test rule does: this host never draws the
     * window, and a Compose view lays out what changed after its first layout in its draw pass.
     */
    private fun step(times: Int) = repeat(times) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        shown?.let { (findCompose(it.window.decorView) as? RootForTest)?.measureAndLayoutForTest() }
        Thread.sleep(30)
    }

    /** Steps the page's clock and lets IO work land until [done], for at most about twenty seconds. */
    private fun waitFor(page: Activity, done: () -> Boolean): Boolean {
        repeat(200) { if (done()) return true; step(1); Thread.sleep(70) }
        return done()
    }

    private fun click(page: Activity, text: String) {
        nodes(page).first { it.text() == text && it.config.contains(SemanticsActions.OnClick) }
            .config[SemanticsActions.OnClick].action!!.invoke()
    }

    private fun dialogClick(text: String) {
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(text, dialog.isShowing)
        nodesOf(dialog.window!!.decorView).first { it.text() == text && it.config.contains(SemanticsActions.OnClick) }
            .config[SemanticsActions.OnClick].action!!.invoke()
    }

    private fun nodes(activity: Activity) = nodesOf(activity.window.decorView)

    private fun nodesOf(view: View): List<SemanticsNode> =
        (findCompose(view) as? RootForTest)?.semanticsOwner?.getAllSemanticsNodes(true) ?: emptyList()

    private fun SemanticsNode.text(): String =
        (config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text } ?: "") +
            (config.getOrNull(SemanticsProperties.EditableText)?.text ?: "")

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun findCompose(view: View): View? {
        if (view is RootForTest) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findCompose(view.getChildAt(i))?.let { return it }
        return null
    }
}
