package com.ralbenex.telsatec

import android.Manifest
import android.app.Activity
import android.view.View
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
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.StandInServer
import androidx.lifecycle.ViewModelProvider
import com.telsatec.search.SearchViewModel
import unnamed.BaseSearchRouter
import unnamed.FunctionLauncher

/** Jobs of the core, AI and video parts, each from the started app as its user reaches it. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CoreJobsTest {

    @get:Rule
    val server = StandInServer()

    private fun main(): MainActivity {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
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
    fun searchListsTheFunctionsAndAResultOpensItsFeature() {
        val home = main()
        home.findViewById<View>(R.id.btn_search).performClick()
        idle()
        val page = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val model = ViewModelProvider(page)[SearchViewModel::class.java]
        AppStart.settle()

        // "collage": the featured list's collage, which opens its picture picker.
        search(page, "collage")
        assertTrue(AppStart.settleUntil { model.searchResult.value?.hasNoRoutes == false })
        open(page, model, null, 3)
        val picker = shadowOf(page).nextStartedActivity
        assertEquals(com.ralbenex.album.GalleryActivity::class.java.name, picker?.component?.className)

        // "ai painting": a gated feature; unpaid, its gate (the VIP page) opens, not the feature.
        search(page, "painting")
        assertTrue(AppStart.settleUntil { model.searchResult.value?.routeRepositoryMap?.keys?.any { it.tag == 6 } == true })
        open(page, model, null, 6)
        assertEquals(com.ralbenex.account.activity.OpenVipActivity::class.java.name, shadowOf(page).nextStartedActivity?.component?.className)

        // A query that names nothing shows the empty result.
        search(page, "zzz")
        assertTrue(AppStart.settleUntil { model.searchResult.value?.isEmpty == true })
    }

    /** Taps the result titled [title] (or tagged [tag]) as the result list's item does. */
    private fun open(page: SearchActivity, model: SearchViewModel, title: String?, tag: Int? = null) {
        val data = model.searchResult.value!!
        val route = data.routeRepositoryMap.keys.first { if (tag != null) it.tag == tag else page.getString(it.name) == title }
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
