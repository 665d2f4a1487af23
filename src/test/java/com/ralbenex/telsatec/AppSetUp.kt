package com.ralbenex.telsatec

import androidx.startup.AppInitializer
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.initializer.MMKVInitializer
import org.robolectric.RuntimeEnvironment
import unnamed.AppBuildConfig
import unnamed.AppFeatures

/** The set-up BaseApp gives the pages (MMKV, AppUtils, the build's features), for tests run under a plain Application. */
object AppSetUp {
    fun apply() {
        val app = RuntimeEnvironment.getApplication()
        AppInitializer.getInstance(app).initializeComponent(MMKVInitializer::class.java)
        AppUtils.init(app)
        AppFeatures.init(app, AppBuildConfig(false, "com.example.removal", "release", "chinaQq", 80, "2.30.0", "china", "qq"))
    }
}
