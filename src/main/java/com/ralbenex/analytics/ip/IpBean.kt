/*
 * Resolves the device's country for overseas builds by fetching an IpBean from a region service,
 * keeping it in memory and persisting successful results in MMKV. getCurrentCountry answers at
 * once from the in-memory bean, then the stored cacheBean, then "none", and starts a background
 * fetch when memory is empty; other builds get "china". fetchCountry runs fetches one at a time
 * under a mutex and falls back to the stored bean when the request yields nothing. prefetchIpBean
 * loads the stored bean before fetching.
 */
package com.ralbenex.analytics.ip

import android.os.Parcelable
import androidx.annotation.Keep
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.parcelize.Parcelize
import java.util.concurrent.CancellationException
import unnamed.AppFeatures
import unnamed.IpRegionApi
import unnamed.LogUtils2
import unnamed.ProcessCoroutineScope
import unnamed.RetrofitFactory

@Parcelize
@Keep
data class IpBean(var code: Int, var message: String, var data: IpBeanData) : Parcelable {

    companion object {
        /**
         * Volatile because getCurrentCountry reads it without the mutex while fetchCountry writes
         * it.
         */
        @Volatile
        private var ipBean: IpBean? = null
        private val fetchMutex = Mutex()
        /**
         * Set only by prefetchIpBean, so the stored fallback exists only after a prefetch.
         */
        private var cacheBean: IpBean? = null
        private const val CACHE_KEY = "IpBean"
        fun getCurrentCountry(): String {
            return buildString {
                if (AppFeatures.isOverseas()) {
                    if (ipBean == null) {
                        val context = ProcessCoroutineScope
                        context.launch(Dispatchers.Default) {
                            fetchCountry()
                        }
                    }
                    append(ipBean?.data?.country ?: cacheBean?.data?.country ?: "none")
                } else {
                    append("china")
                }
            }
        }

        suspend fun fetchCountry(): String = fetchMutex.withLock {
            if (ipBean == null) {
                withContext(Dispatchers.IO) {
                    ipBean = requestIpBean()
                    LogUtils2.d2("test_", ipBean)
                    // A null request result, including a throttled one, falls back to the stored
                    // bean; a non-null result is passed to saveCachedBean, which persists only
                    // successes.
                    ipBean = if (ipBean == null) {
                        loadCachedBean()
                    } else {
                        saveCachedBean(ipBean)
                        ipBean
                    }
                }
                // Clearing a failed bean lets later calls retry; for example, a code 500 response
                // is kept briefly, then cleared, and "none" is returned.
                if (ipBean?.isSuccess() != true) {
                    ipBean = null
                }
            }
            ipBean?.data?.country ?: "none"
        }
        /**
         * Starts at 0 so the first request is never throttled.
         */
        private var lastRequestTime = 0L
        /**
         * Returns null when the previous request was less than a minute ago or the request failed.
         */
        private suspend fun requestIpBean(): IpBean? {
            val time = System.currentTimeMillis()
            // Allows one network attempt per 60 000 ms; the timestamp is set before the call, so
            // failed attempts also count.
            return if (time - lastRequestTime < 60 * 1000L) {
                null
            } else {
                lastRequestTime = time
                runCatching {
                    RetrofitFactory.getRetrofit("https://region.service.example:6000/")
                        .create(IpRegionApi::class.java)
                        .fetchIpRegion()
                        .await()
                }.also {
                    LogUtils2.d3(it)
                }.getOrNull()
            }
        }

        fun prefetchIpBean() {
            if (AppFeatures.isOverseas() && ipBean == null) {
                ProcessCoroutineScope.launch(Dispatchers.IO) {
                    cacheBean = loadCachedBean()
                    fetchCountry()
                }
            }
        }

        private fun saveCachedBean(ipBean: IpBean?) {
            if (ipBean?.isSuccess() == true) {
                try {
                    MMKV.defaultMMKV().encode(CACHE_KEY, ipBean)
                } catch (e: Exception) {
                    // Cancellation is rethrown; other errors are only logged.
                    if (e is CancellationException) throw e
                    LogUtils2.e2("test_", e)
                }
            }
        }
        private fun loadCachedBean(): IpBean? {
            return try {
                MMKV.defaultMMKV().decodeParcelable(CACHE_KEY, IpBean::class.java)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                LogUtils2.e2("test_", e)
                // A decode failure is treated as no stored bean.
                null
            }
        }
    }

    fun isSuccess(): Boolean {
        // This check decides both what gets persisted and whether fetchCountry keeps the bean.
        return code == 200
    }

}
