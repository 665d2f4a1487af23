package com.ralbenex.album

import android.Manifest
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import androidx.core.content.IntentCompat
import androidx.recyclerview.widget.RecyclerView
import com.ralbenex.exporter.SaveActivity
import com.ralbenex.photoeraser.PhotoEraserActivity
import com.ralbenex.routing.RemoteRouting
import com.ralbenex.telsatec.AppStart
import com.ralbenex.telsatec.AppTestRunner
import com.ralbenex.telsatec.TestPicture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** An album's picture sent to edit; the editor's save page shares it to an app, or says the app is missing. */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [TestPicture.ShadowOsDup::class])
class AlbumEditShareJobsTest {

    @Test
    fun anAlbumPictureOpensTheEditorWhoseSavePageSharesToAnInstalledAppAndNamesAMissingOne() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        AppStart.putPicture("left.png", 320, 240)
        val main = AppStart.toMainScreen()
        val page = AlbumStart.albumsPage(main)
        AlbumStart.addAlbum(page, "Trip")
        val album = AlbumStart.openWith(main, page, "Trip", setOf("left.png"))

        // A tap on the album's picture opens the photo eraser on it; its save hands the picture to the save page.
        val photos = album.requireView().findViewById<RecyclerView>(R.id.photos_view)
        photos.scrollToPosition(0)
        AppStart.idle()
        AlbumStart.tap(photos.findViewHolderForAdapterPosition(0)!!.itemView)
        val toEraser = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == PhotoEraserActivity::class.java.name }
        val eraser = Robolectric.buildActivity(PhotoEraserActivity::class.java, toEraser).setup().get()
        var save: Intent? = null
        assertTrue(AppStart.settleUntil {
            eraser.findViewById<View>(com.ralbenex.photoeraser.R.id.iv_save)?.performClick()
            AppStart.settle(3)
            generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == SaveActivity::class.java.name }?.also { save = it } != null
        })
        val routing = IntentCompat.getParcelableExtra(save!!, "cc_extra_remote_cc", RemoteRouting::class.java)!!
        val written = BitmapFactory.decodeFile((routing.params["UriParcelableParameter"] as Uri).path)
        assertEquals(320 to 240, written.width to written.height)
        assertEquals(0xFF336699.toInt(), written.getPixel(40, 120))

        // The save page's share row: Instagram is not installed here, which the page says; Facebook, installed, gets the picture.
        val savePage = Robolectric.buildActivity(SaveActivity::class.java, save).setup().get()
        AppStart.settle()
        AppStart.layOut(savePage)
        AlbumStart.tapText(savePage, savePage.getString(com.ralbenex.exporter.R.string.save_function_ins))
        assertTrue(AppStart.settleUntil { ShadowToast.getTextOfLatestToast() == savePage.getString(com.ralbenex.exporter.R.string.share_app_not_installed) })
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.facebook.katana" })
        AlbumStart.tapText(savePage, savePage.getString(com.ralbenex.exporter.R.string.save_function_facebook))
        var send: Intent? = null
        assertTrue(AppStart.settleUntil { generateSequence { shadowOf(savePage).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_SEND }?.also { send = it } != null })
        assertEquals("com.facebook.katana", send!!.`package`)
        assertNotNull(IntentCompat.getParcelableExtra(send!!, Intent.EXTRA_STREAM, Uri::class.java))
    }
}
