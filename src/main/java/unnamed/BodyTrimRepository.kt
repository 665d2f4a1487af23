/*
 * Fetches a remote JSON config and the images it lists, keeping both in a named cache. Callers
 * first ask loadDataBeans for the entries under a key, then call loadApplyBitmap or
 * loadPreviewBitmap for each entry. Each image is looked up in the cache before the network and is
 * then stored on its bean. The config is held in memory once loaded, and the companion flag
 * canFetch, shared by all instances, allows only one network fetch of it unless something sets it
 * back to true.
 */
package unnamed

import okhttp3.ResponseBody
import android.accounts.NetworkErrorException
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.ralbenex.body.source.bean.DataBean
import com.ralbenex.codeutils.NetworkUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import java.util.Objects

class BodyTrimRepository {
    private val configKey = "material"
    private val configUrl =
        if (AppFeatures.isDomestic()) "https://cn.assets.example/release/body/config.json"
        else "https://global.assets.example/release/body/config.json"
    private val baseUrl =
        if (AppFeatures.isDomestic()) "https://cn.assets.example/"
        else "https://global.assets.example/"

    /**
     * In-memory copy of the config's "material" object; once set, loadConfig returns it without
     * touching disk or network.
     */
    private var cachedConfig: JSONObject? = null
    private val cacheName = "CacheDataSource"
    private val cache by lazy { BitmapCache.create(cacheName) }

    @SuppressLint("MissingPermission")
    private suspend fun <T> loadBitmapWithDecoder(path: String, decoder: (ResponseBody) -> T?): T? {
        return try {
            if (!NetworkUtils.isConnected()) return null
            val response = RetrofitFactory.getRetrofit(baseUrl)
                .create(FileDownloadService::class.java).fetchAsync(path).await()
            withContext(Dispatchers.IO) {
                decoder(response)
            }
        } catch (e: Exception) {
            null
        }
    }

    private suspend fun loadBitmap(path: String): Bitmap? = loadBitmapWithDecoder(path) { response ->
        response.use { BitmapFactory.decodeStream(it.byteStream()) }
    }

    /**
     * A failed download is not cached, so the next call for the same key tries the network again.
     */
    private suspend fun loadCachedBitmap(cacheKey: String, path: String): Bitmap? = withContext(Dispatchers.IO) {
        val cached = cache.getBitmap(cacheKey)
        if (cached != null) {
            cached
        } else {
            val bitmap = loadBitmap(path)
            if (bitmap != null) {
                cache.putBitmap(cacheKey, bitmap)
            }
            bitmap
        }
    }

    private suspend fun loadConfig(): JSONObject? {
        val config = cachedConfig
        if (config != null) {
            return config
        }
        if (!canFetch) {
            return readCachedConfig().also { cachedConfig = it }
        }
        // Cleared before the request, so a failed fetch is not retried; the disk copy is read
        // instead.
        canFetch = false
        return loadBitmapWithDecoder(configUrl) { response ->
            val json = JSONObject(response.string())
            // A config without this key counts as a failure: the exception is caught in
            // loadBitmapWithDecoder, and the chain below falls back to the disk copy.
            if (json.isNull(configKey)) throw NetworkErrorException()
            json.getJSONObject(configKey)
        }?.also { config ->
            cache.putString(configKey, config.toString())
        }.also { cachedConfig = it } ?: readCachedConfig().also { cachedConfig = it }
    }

    // The config is kept on disk as its JSON text; a missing or unreadable copy gives null.
    private fun readCachedConfig(): JSONObject? =
        cache.getString(configKey, "").takeIf { it.isNotEmpty() }?.let { runCatching { JSONObject(it) }.getOrNull() }

    @Throws(JSONException::class)
    suspend fun loadDataBeans(key: String): ArrayList<DataBean>? {
        // getJSONArray throws JSONException when the value under the key is not an array.
        val json = loadConfig() ?: return null
        if (json.isNull(key)) return null
        val array = json.getJSONArray(key)
        return ArrayList<DataBean>(array.length()).apply {
            repeat(array.length()) { index ->
                add(DataBean(Objects.requireNonNull(array.getJSONObject(index))))
            }
        }
    }

    suspend fun loadApplyBitmap(dataBean: DataBean): Bitmap? {
        if (dataBean.applyBitmap != null) {
            return dataBean.applyBitmap
        }
        if (dataBean.isEmpty()) {
            return null
        }
        // The apply image is cached under the bare name, while the preview uses the name with a
        // "preview" prefix, so one bean's two images never share an entry.
        return loadCachedBitmap(dataBean.getName(), dataBean.apply_image)
            ?.also { dataBean.applyBitmap = it }
    }

    suspend fun loadPreviewBitmap(dataBean: DataBean): Bitmap? {
        if (dataBean.previewBitmap != null) {
            return dataBean.previewBitmap
        }
        if (dataBean.isEmpty()) {
            return null
        }
        return loadCachedBitmap("preview${dataBean.getName()}", dataBean.preview_image)
            ?.also { dataBean.previewBitmap = it }
    }

    companion object {
        // Only the first config load hits the network; later loads read the disk cache.
        var canFetch = true
    }
}
