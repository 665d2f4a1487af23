package com.ralbenex.exporter

import android.content.Intent
import android.os.Looper
import com.ralbenex.routing.RemoteRouting
import com.ralbenex.telsatec.AppSetUp
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SaveActivityTest {

    @Before
    fun setUp() {
        AppSetUp.apply()
    }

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
