package unnamed

import com.ralbenex.telsatec.AppStart
import com.ralbenex.telsatec.AppTestRunner
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AppTestRunner::class)
class HistoryPanelTest {

    /** A press on the compare icon starts the comparison; sliding the finger off the icon before lifting it ends it. */
    @Test
    fun slidingOffTheCompareIconEndsTheComparison() {
        val page = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var comparing: Boolean? = null
        page.setContent { HistoryPanel(true, true, true, {}, {}, { comparing = it }) }
        AppStart.idle()
        AppStart.layOut(page)
        val root = AppStart.views(page.window.decorView).filterIsInstance<RootForTest>().first()
        val icon = AppStart.nodes(page)
            .first { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("compare button") == true }.boundsInRoot
        val at = IntArray(2).also { (root as View).getLocationInWindow(it) }
        val x = at[0] + icon.center.x
        val y = at[1] + icon.center.y
        val time = SystemClock.uptimeMillis()
        page.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        AppStart.idle()
        assertEquals(true, comparing)
        page.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 1f, y, 0))
        page.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 1f, y, 0))
        AppStart.idle()
        assertEquals(false, comparing)
    }
}
