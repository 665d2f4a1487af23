package com.ralbenex.telsatec

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getAllSemanticsNodes
import com.ralbenex.album.GalleryActivity
import com.ralbenex.telsatec.dialog.PrivacyDialog
import java.io.ByteArrayOutputStream
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The app as its user starts it: the launcher's splash, the privacy dialog agreed to where it shows, then the main
 * screen; pictures the run puts into the media store, and a pick from the app's own picture picker.
 */
object AppStart {
    fun idle(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Lets the app's background work (paging, decoding on IO threads) land on the main thread. */
    fun settle(rounds: Int = 20) = repeat(rounds) { Thread.sleep(100); idle() }

    /** [settle]s until [done], for at most twenty seconds; answers whether it was done. */
    fun settleUntil(done: () -> Boolean): Boolean {
        repeat(200) { if (done()) return true; settle(1) }
        return done()
    }

    fun toMainScreen(): MainActivity = toMainController().get()

    /** [toMainScreen], keeping the main screen's controller (to send it to the background). */
    fun toMainController(): org.robolectric.android.controller.ActivityController<MainActivity> {
        // The fast-click guard keeps the last click's time in a static field, which outlives a test's clock.
        com.ralbenex.commont.base.activity.BaseActivity::class.java.getDeclaredField("lastClickTime")
            .apply { isAccessible = true }.setLong(null, 0L)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idle(2)
        // The agreement's dialog (on a first start; the start's update offer may come over it) or the next page.
        fun privacy() = ShadowDialog.getShownDialogs().filterIsInstance<PrivacyDialog>().lastOrNull { it.isShowing }
        org.junit.Assert.assertTrue(settleUntil { privacy() != null || shadowOf(splash).peekNextStartedActivity() != null })
        privacy()?.findViewById<View>(R.id.btn_privacy_agree)?.performClick()
        idle(5)
        org.junit.Assert.assertTrue(settleUntil { shadowOf(splash).peekNextStartedActivity() != null })
        val toMain = shadowOf(splash).nextStartedActivity
        shadowOf(splash).nextStartedActivityForResult // the same start, in the host's list of starts for a result
        return Robolectric.buildActivity(MainActivity::class.java, toMain).setup().also { idle(2); awaitStartUpdateCheck() }
    }

    /**
     * With the stand-in server, the start's update check (`UpdateManager`, once a JVM, five seconds of real time after
     * the app's start, on a background thread) offers its update in a dialog: as a user sees it, wait for it, so that
     * it comes before the test's own dialogs and not between them.
     */
    private fun awaitStartUpdateCheck() {
        val started = unnamed.UpdateManager::class.java.getDeclaredField("started").apply { isAccessible = true }
        if (System.getProperty(unnamed.ServerSetting.PROPERTY) == null || started.getBoolean(unnamed.UpdateManager)) return
        val until = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < until &&
            ShadowDialog.getShownDialogs().none { it.findViewById<View>(com.ralbenex.usercenter.R.id.tv_update) != null }
        ) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** A PNG in the device's media store, as a camera would leave it: two colours, left and right (then [draw] on it). */
    fun putPicture(name: String = "picture.png", width: Int = 64, height: Int = 48, draw: Canvas.() -> Unit = {}): Uri {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF336699.toInt()) }
        Canvas(bitmap).drawRect(width / 2f, 0f, width.toFloat(), height.toFloat(), Paint().apply { color = 0xFFFF9933.toInt() })
        Canvas(bitmap).draw()
        val bytes = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, name)
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/")
            put(MediaStore.Images.Media.SIZE, bytes.size)
        }
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
        resolver.openOutputStream(uri)!!.use { it.write(bytes) }
        return uri
    }

    /** The system picker (ACTION_GET_CONTENT) that [page] started answers with [picture], as its user picks it. */
    fun answerSystemPicker(page: android.app.Activity, picture: Uri) {
        val request = shadowOf(page).nextStartedActivityForResult
        org.junit.Assert.assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadowOf(page).receiveResult(request.intent, android.app.Activity.RESULT_OK, Intent().setData(picture))
    }

    /**
     * The picker that [from] started: opens it, taps the first picture of its grid, and hands its answer back to
     * [from]. Returns what [from] starts next.
     */
    fun pickFirstPicture(from: android.app.Activity): Intent? {
        val request = shadowOf(from).nextStartedActivityForResult
        shadowOf(from).nextStartedActivity // the same start, in the list of all starts
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java, request.intent).setup().get()
        val root = findCompose(gallery.window.decorView)!!
        // The grid fills from the media store on the picker's IO scope: tap its first cell until the picker answers.
        settleUntil {
            val pager = (root as RootForTest).semanticsOwner.getAllSemanticsNodes(true)
                .first { it.config.contains(SemanticsActions.PageLeft) }.boundsInRoot
            val at = IntArray(2).also { root.getLocationInWindow(it) }
            val x = at[0] + pager.left + 40
            val y = at[1] + pager.top + 40
            val time = SystemClock.uptimeMillis()
            gallery.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
            gallery.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
            settle(5)
            gallery.isFinishing
        }
        shadowOf(from).receiveResult(request.intent, shadowOf(gallery).resultCode, shadowOf(gallery).resultIntent)
        idle(2)
        return shadowOf(from).nextStartedActivity
    }

    /** What a device's frame does and this host, which draws nothing, leaves undone: Compose lays out what it recomposed. */
    fun layOut(page: android.app.Activity) = composeRoots(page.window.decorView).forEach { it.measureAndLayoutForTest() }

    /** The semantics nodes of every Compose view of [page]. */
    fun nodes(page: android.app.Activity): List<SemanticsNode> =
        composeRoots(page.window.decorView).flatMap { it.semanticsOwner.getAllSemanticsNodes(true) }

    /** [view] and every view under it. */
    fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun composeRoots(view: View): List<RootForTest> = when (view) {
        is RootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun findCompose(view: View): View? {
        if (view is RootForTest) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findCompose(view.getChildAt(i))?.let { return it }
        return null
    }
}
