/*
 * Tracks cache files and directories in a CacheManagerData held by one process-wide instance,
 * which is loaded lazily from the "app" MMKV store and used to measure and clear app caches. Paths
 * enter through addCachePath2, addWhitelist2 and the BitmapCache listener set by registerCleanup,
 * and each is recorded on an IO coroutine tied to the process lifecycle. getCacheSizeText adds up
 * the image_manager_disk_cache folder, every tracked entry and the image loader disk cache, then
 * formats the total. calculateCacheSize wipes two preference stores, Glide's disk cache, the
 * tracked entries and the image loader disk cache, then clears RecentBean and reports whether all
 * three deletion jobs succeeded.
 */
package com.ralbenex.commont.utils

import coil3.SingletonImageLoader
import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.telsatec.database.bean.RecentBean
import com.bumptech.glide.Glide
import com.tencent.mmkv.MMKV
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.BitmapCache
import unnamed.FileUtils
import unnamed.LogUtils2
import unnamed.TipPreferences

/*缓存目录管理类*/
class   CacheManager private constructor(){

    companion object {
        /**
         * lazy(this) locks on the companion object, so concurrent first calls to getInstance build
         * only one CacheManager.
         */
        private val instanceLazy: Lazy<CacheManager> = lazy(this) { CacheManager() }

        @JvmStatic
        fun getInstance(): CacheManager {
            return instanceLazy.value
        }

        private fun addFileToCache(file: File?) {
            file?.run {
                CacheManager.getInstance().addCachePath2(file.path)
            }
        }

        /**
         * Until this runs, files that BitmapCache reports are not tracked; each reported path
         * string is wrapped in a File and passed to addCachePath2.
         */
        fun registerCleanup() {
            // 注册回调：将文件路径加入缓存目录
            BitmapCache.setCacheFileListener { addFileToCache(File(it)) }
        }
    }

    /**
     * Read from MMKV on first access; if nothing is stored under "CacheManagerData", it starts
     * from an empty CacheManagerData.
     */
    private val cacheData by lazy {
        loadCacheData();
    }

    private fun loadCacheData(): CacheManagerData {
        return MMKV.mmkvWithID("app").decodeParcelable(
            "CacheManagerData",
            CacheManagerData::class.java
        ) ?: CacheManagerData()
    }

    internal fun getCacheData(): CacheManagerData {
        return cacheData
    }

    //添加路径,并添加去为删除目录
    fun addCachePath2(path: String?) {
        path ?: return

        // The call returns before the path is recorded, and separate calls run on IO threads with
        // no ordering between them.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            getCacheData().addCachePath(path)
        }

    }

    //添加甄别文件到白名单
    fun addWhitelist2(path: String?) {
        path ?: return

        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            getCacheData().addWhitelist(path)
        }

    }

    /**
     * 清理缓存（Glide 磁盘缓存、缓存目录、图片加载器磁盘缓存），完成后回调是否全部成功
     */
    fun calculateCacheSize(callback: ((Boolean) -> Unit)? = null) {
        // The lifecycle scope starts on the main thread, so clearAll2 and its MMKV wipe run there
        // before the three IO jobs start.
        ProcessLifecycleOwner.get().lifecycleScope.launch {
            clearAll2()
            val application = AppUtils.getApplication();
            val currentWallpaper = async(Dispatchers.IO) {
                try {
                    Glide.get(application).clearDiskCache()
                    true
                } catch (e: Exception) {
                    LogUtils2.error("test_", e)
                    false
                }
            }

            val t1 = async(Dispatchers.IO) {
                try {
                    getCacheData().forEach { file ->
                        FileUtils.delete(file)
                    }
                    true
                } catch (e: Exception) {
                    LogUtils2.error("test_", e)
                    false
                }
            }

            val async = async(Dispatchers.IO) {
                try {

                    clearDiskCacheOf(application)
                    true
                } catch (e: Exception) {
                    LogUtils2.error("test_", e)
                    false
                }
            }

            // 等待所有任务完成
            val uploadSuccess = awaitAll(currentWallpaper, t1, async)
            // True only if all three jobs returned true; an exception in one job is logged and
            // counted as a failure without stopping the others.
            val allSuccess = uploadSuccess.all { it }

            // RecentBean is cleared whatever the jobs' results.
            withContext(Dispatchers.IO) {
                RecentBean.clearAll()
            }
            if (callback != null) {
                // The callback gets the result on the main thread; passing null skips it.
                withContext(Dispatchers.Main) {
                    callback.invoke(allSuccess)
                }
            }

        }

    }

    /**
     * 清理磁盘缓存
     */
    fun clearDiskCacheOf(context: Context) {
        val diskCache = SingletonImageLoader.get(context).diskCache
        diskCache?.clear()
    }

    fun clearAll2() {
        val store = TipPreferences.tipStore
        store.clearAll()
        val kv = MMKV.mmkvWithID("TextSliderCompat")
        kv.clearAll()
    }

    /**
     * 获取缓存大小文本（图片缓存目录、缓存路径、磁盘缓存）
     */
    suspend fun getCacheSizeText(): String {
        val context: Context = AppUtils.getApplication();
        return withContext(Dispatchers.IO) {
            // Any exception while sizing makes the method return an empty string instead of a
            // size.
            try {

                //本地图片目录
                val i = async {
                    getImageCacheDirSize(context)
                }

                //移除目录
                val t = async {
                    var size = 0L
                    // Tracked directories are summed recursively; a missing file adds 0 because
                    // File.length returns 0 for it.
                    getCacheData().forEach { path ->
                        size += if (path.isDirectory) calcDirSize(path) else path.length()
                    }
                    size
                }

                //合计并加上图片加载器磁盘缓存
                val result = i.await() + t.await() + getDiskCacheSizeOf(context)

                // For example, 1536 bytes gives "1.50KB" and 0 bytes gives "0.0B".
                formatBytesLong(result)
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }

    }

    /**
     * 获取图片加载器磁盘缓存大小
     */
    fun getDiskCacheSizeOf(context: Context): Long {
        val diskCache = SingletonImageLoader.get(context).diskCache
        // With no disk cache configured, the size counts as 0.
        return diskCache?.size ?: 0L
    }

    /**
     * 辅助方法：递归计算目录大小
     */
    private fun calcDirSize(def: File): Long {
        var size = 0L
        try {
            // listFiles returns null for a non-directory or unreadable path, so that entry counts
            // as 0.
            val files = def.listFiles() ?: return 0L
            files.forEach { file ->
                size += if (file.isDirectory) {
                    calcDirSize(file)
                } else {
                    file.length()
                }
            }
        } catch (e: Exception) {
            // On an exception, the bytes summed so far are still returned.
            e.printStackTrace()
        }
        return size
    }

    //格式转换
    private fun formatBytes(bytes: Double): String {
        // Each step divides by 1024 and stops at the first unit whose value is at least 1,
        // rounding to two places half-up.
        val kb = bytes.div(1024.0)
        if (kb < 1) {
            // Below 1 KB the raw Double is printed without rounding, so 500 bytes becomes
            // "500.0B".
            return "${bytes}B"
        }
        val mb = kb.div(1024.0)
        if (mb < 1) {
            return "${BigDecimal(kb).setScale(2, RoundingMode.HALF_UP).toPlainString()}KB"
        }
        val gb = mb.div(1024.0)
        if (gb < 1) {
            return "${BigDecimal(mb).setScale(2, RoundingMode.HALF_UP).toPlainString()}MB"
        }
        val tb = gb.div(1024.0)
        if (tb < 1) {
            return "${BigDecimal(gb).setScale(2, RoundingMode.HALF_UP).toPlainString()}GB"
        }
        return "${BigDecimal(tb).setScale(2, RoundingMode.HALF_UP).toPlainString()}TB"
    }


    private fun formatBytesLong(bytes: Long): String {
        return formatBytes(bytes.toDouble())
    }

    fun getImageCacheDirSize(context: Context): Long {
        // 图片磁盘缓存目录
        val diskCacheDir = File(context.cacheDir, "image_manager_disk_cache")
        // If the folder does not exist, the size is 0.
        return calcDirSize(diskCacheDir)
    }


}
