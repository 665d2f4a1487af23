package com.ralbenex.exporter

import com.ralbenex.telsatec.AppTestRunner
import android.content.Intent
import android.os.Looper
import com.ralbenex.routing.RemoteRouting
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SaveActivityTest {

    private fun open(params: Map<String, Any?>): SaveActivity {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, SaveActivity::class.java).putExtra("cc_extra_remote_cc", RemoteRouting(params))
        val page = Robolectric.buildActivity(SaveActivity::class.java, intent).setup().get()
        val end = System.currentTimeMillis() + 10000
        while (!page.isFinishing && page.supportFragmentManager.fragments.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return page
    }

    /** With no image there is nothing to export: the page closes. */
    @Test
    fun exportPageClosesWithoutAnImage() {
        assertTrue(open(mapOf("FromComponentParameter" to "body")).isFinishing)
    }
}
