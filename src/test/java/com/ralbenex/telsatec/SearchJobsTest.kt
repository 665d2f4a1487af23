package com.ralbenex.telsatec

import android.Manifest
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import com.ralbenex.commont.render.view.ProxyView
import com.ralbenex.photoeraser.PhotoEraserActivity
import com.ralbenex.photoeraser.confirm
import com.ralbenex.photoeraser.differs
import com.ralbenex.photoeraser.picture
import com.ralbenex.photoeraser.stroke
import com.telsatec.search.SearchActivity
import com.telsatec.search.SearchViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.StandInServer

/**
 * Search of materials: the stand-in's index names one class or item of each material kind the search page reads;
 * a query lists the kind's materials and a tap opens its tool on a picture at that material.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [TestPicture.ShadowOsDup::class])
class SearchJobsTest {

    @get:Rule
    val server = StandInServer()

    @Test
    fun aMaterialFoundOpensItsToolAtThatMaterial() {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        AppStart.putPicture("search.png", 96, 96)
        val home = AppStart.toMainScreen()
        // Online, as a device is: a material not on the device is fetched only then.
        val connectivity = home.getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        home.findViewById<View>(R.id.btn_search).performClick()
        AppStart.idle()
        val page = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val model = ViewModelProvider(page)[SearchViewModel::class.java]
        assertTrue(AppStart.settleUntil { com.tencent.mmkv.MMKV.defaultMMKV().decodeString("search_version") == "6.1" })

        /** Searches [query], waits for the row of material [type] and taps its first material; answers the tool page's start. */
        fun open(query: String, type: Int, at: Int): Intent {
            while (shadowOf(page).nextStartedActivityForResult != null) Unit
            while (shadowOf(page).nextStartedActivity != null) Unit
            fun submit(text: String) {
                val field = AppStart.nodes(page).first { it.config.contains(SemanticsActions.SetText) }
                field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
                AppStart.idle()
                AppStart.nodes(page).first { it.config.contains(SemanticsActions.OnImeAction) }.config[SemanticsActions.OnImeAction].action!!.invoke()
            }
            fun cells() = AppStart.nodes(page).filter { it.config.contains(SemanticsActions.OnClick) && it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("Material") == true }
            // An empty query clears the last result's rows first.
            submit("")
            assertTrue(AppStart.settleUntil { AppStart.layOut(page); cells().isEmpty() })
            submit(query)
            assertTrue(query, AppStart.settleUntil { model.searchResult.value?.materialRepositoryList?.map { it.materialRepository.type } == listOf(type) })
            assertTrue(query, AppStart.settleUntil { AppStart.layOut(page); cells().size > at })
            // A material not yet on the device is fetched by the first tap; the next one routes.
            assertTrue(query, (1..3).any {
                cells()[at].config[SemanticsActions.OnClick].action!!.invoke()
                AppStart.settleUntil { shadowOf(page).peekNextStartedActivityForResult() != null }
            })
            return AppStart.pickFirstPicture(page)!!
        }

        /** The page's tool: its canvas' proxy once it is a [T]. */
        fun <T> toolOf(page: android.app.Activity, type: Class<T>): T {
            fun proxy() = AppStart.views(page.window.decorView).filterIsInstance<ProxyView>().firstOrNull()?.proxy
            assertTrue(type.name, AppStart.settleUntil { type.isInstance(proxy()) })
            return type.cast(proxy())
        }
        fun slot(dispatcher: Any?, name: String) = dispatcher!!.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(dispatcher)

        // Mosaic (the app's own): the eraser's mosaic tool opens with the tapped material picked in its list, and a
        // stroke paints with it.
        val toMosaic = open("tiles", 5, 4)
        assertEquals(13, toMosaic.getIntExtra("FUNCTION_TYPE", -1))
        val eraser = Robolectric.buildActivity(PhotoEraserActivity::class.java, toMosaic).setup().get()
        val mosaic = toolOf(eraser, unnamed.MosaicComposeController::class.java)
        val state = slot((slot(mosaic, "holderLazy") as Lazy<*>).value, "a") as unnamed.MosaicViewModel
        assertTrue(AppStart.settleUntil { state.items.indexOf(state.currentItem) == 4 })
        val before = picture(mosaic)
        AppStart.settle(50) // the item binds its pattern off the main thread
        eraser.stroke()
        assertTrue(differs(before, eraser.confirm(mosaic)))

        // Muscle (the stand-in's "Abs"): the body page's muscle tool opens and lays the muscle on the picture.
        val toMuscle = open("abs", 2, 0)
        assertEquals(3, toMuscle.getIntExtra("FUNCTION_TYPE", -1))
        val body = Robolectric.buildActivity(com.ralbenex.bodybeautify.BodyBeautifyActivity::class.java, toMuscle).setup().get()
        val muscle = toolOf(body, unnamed.MuscleComposeController::class.java)
        assertTrue(AppStart.settleUntil { (slot(muscle.stateHolder, "a") as unnamed.MuscleTouchDrawProxy?)?.getLayerCount() == 1 })

        // Mask (the stand-in's "Dots"): photo fix opens on its mask tool with that mask loaded over the picture.
        val toMask = open("dots", 4, 0)
        assertEquals(4, toMask.getIntExtra("FUNCTION_TYPE", -1))
        val fix = Robolectric.buildActivity(com.ralbenex.newphotofix.ImageFixActivity::class.java, toMask).setup().get()
        fun masks() = AppStart.views(fix.window.decorView).filterIsInstance<com.ralbenex.newphotofix.ui.PhotoFixView>().firstOrNull()?.currentController as? unnamed.MaskViewModel
        assertTrue(AppStart.settleUntil { masks()?.currentMaskValue?.bean?.id == 9001 })

        // Hair style (the stand-in's short style, a man's): the body page's hairstyle tool opens with that style selected
        // in its men's list and lays the style's picture (from the server) on the canvas; the confirm draws it into the picture.
        val toHair = open("short", 6, 0)
        val hairPage = Robolectric.buildActivity(com.ralbenex.bodybeautify.BodyBeautifyActivity::class.java, toHair).setup().get()
        val hair = toolOf(hairPage, com.ralbenex.bodybeautify.controller.hairstyle.HairstyleController::class.java)
        fun hairs() = hair.getCurrentSession()?.styleState?.hairController
        assertTrue(AppStart.settleUntil { hairs()?.selectedHair?.id == 9101 && hairs()!!.isManState.value })
        assertTrue(AppStart.settleUntil { (slot(hair.getCurrentSession(), "hairLayer") as unnamed.HairLayerView?)?.hair?.id == 9101 })
        fun styled() = unnamed.CacheBitmapResolver.toBitmap(hair.getDrawProxyView().getCurrentDrawable()!!)!!.copy(android.graphics.Bitmap.Config.ARGB_8888, false)
        val unstyled = styled()
        hairPage.findViewById<View>(com.ralbenex.body.R.id.iv_submit).performClick()
        assertTrue(AppStart.settleUntil { differs(unstyled, styled()) })

        // Filter (the stand-in's "Hue"): the eraser's art-effect tool opens with that filter picked; the confirm keeps it.
        val toFilter = open("hue", 3, 0)
        assertEquals(20, toFilter.getIntExtra("FUNCTION_TYPE", -1))
        val wanted = com.ralbenex.photoeraser.searchmaterial.FilterMaterialSource.fromParcelable(toFilter.getParcelableExtra<android.os.Parcelable>("Search_Material"))!!.packed
        // The picked item's panel animates on every frame: frames go with the clock, as in the eraser's GPU tests.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true)
        val artPage = Robolectric.buildActivity(PhotoEraserActivity::class.java, toFilter).setup().get()
        val art = toolOf(artPage, com.ralbenex.photoeraser.controller.arteffect.ArtEffectController::class.java)
        assertTrue(AppStart.settleUntil { AppStart.layOut(artPage); slot(art, "collectionEngine") != null })
        val effects = slot(art, "collectionEngine")!!
        fun picked() = effects.javaClass.methods.first { it.name.startsWith("getSelectedItem$") }.invoke(effects) as unnamed.CollectionSelectionState?
        assertTrue(AppStart.settleUntil { picked()?.collection?.packedSize?.packed == wanted })
        val plain = picture(art)
        assertTrue(differs(plain, artPage.confirm(art)))
    }
}
