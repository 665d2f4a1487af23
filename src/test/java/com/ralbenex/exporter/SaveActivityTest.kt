package com.ralbenex.exporter

import android.content.Intent
import android.os.Looper
import androidx.startup.AppInitializer
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.initializer.MMKVInitializer
import com.ralbenex.routing.RemoteRouting
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import unnamed.AppBuildConfig
import unnamed.AppFeatures

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SaveActivityTest {

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        AppInitializer.getInstance(app).initializeComponent(MMKVInitializer::class.java)
        AppUtils.init(app)
        AppFeatures.init(app, AppBuildConfig(false, "com.example.removal", "release", "chinaQq", 80, "2.30.0", "china", "qq"))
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
