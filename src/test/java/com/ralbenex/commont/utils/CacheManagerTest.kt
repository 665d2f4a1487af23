package com.ralbenex.commont.utils

import com.ralbenex.telsatec.AppTestRunner
import android.os.Looper
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class CacheManagerTest {

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    /**
     * The settings page's cache size counts the files the app registered, not the whitelisted
     * ones; clearing deletes the registered files, keeps the whitelisted and reports success.
     */
    @Test
    fun clearingDeletesRegisteredFilesAndSparesTheWhitelist() {
        val app = RuntimeEnvironment.getApplication()
        val dir = File(app.cacheDir, "removal").apply { mkdirs() }
        val temp = File(dir, "step.png").apply { writeBytes(ByteArray(2048)) }
        val kept = File(dir, "kept.png").apply { writeBytes(ByteArray(1024)) }
        val manager = CacheManager.getInstance()
        // The manager is one per process: pages that earlier tests opened may have registered files.
        var cleared: Boolean? = null
        manager.calculateCacheSize { cleared = it }
        waitFor { cleared != null }
        manager.addWhitelist2(kept.path)
        manager.addCachePath2(temp.path)
        manager.addCachePath2(kept.path)

        waitFor { runBlocking { manager.getCacheSizeText() } == "2.00KB" }

        var result: Boolean? = null
        manager.calculateCacheSize { result = it }
        waitFor { result != null }
        assertEquals(true, result)
        assertFalse(temp.exists())
        assertTrue(kept.exists())
        assertEquals("0.0B", runBlocking { manager.getCacheSizeText() })
    }
}
