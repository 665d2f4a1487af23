/*
 * Starts a background fetch of asset packs when androidx.startup runs this initializer.
 * launchFetch waits two seconds, then narrows the configured pack names step by step: first to the
 * supported names, then to those with no cached file, then to those whose state from
 * fetchPacksAwait has status 8. It returns early whenever a list comes out empty. The remaining
 * names go to fetch, whose result is only logged, and any exception along the way is caught and
 * logged.
 */
package com.ralbenex.delivery

import android.content.Context
import android.util.Log
import androidx.startup.Initializer
import com.ralbenex.commont.initializer.AppConfigInitializer
import com.ralbenex.commont.initializer.MMKVInitializer
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import unnamed.AssetDelivery
import unnamed.AssetPackConfig
import unnamed.PackStates

class AssetsDeliverInitializer: Initializer<Unit> {

    companion object {
        const val TAG = "AssetsDeliver"
    }


    /**
     * Returns at once; all work runs in a coroutine on GlobalScope, so callers get no handle to
     * wait on or cancel it.
     */
    fun launchFetch(context: Context) {

        Log.d(TAG, "AssetsDeliverInitializer create")
        GlobalScope.launch {
            runCatching {
                delay(2000.milliseconds)
                val assetPackNames: List<String> = AssetPackConfig.getAssetPackNames()

                if (assetPackNames.isEmpty()) {
                    Log.d(TAG, "AssetsDeliverInitializer assetPackNames is empty")
                    // Because runCatching is inline, return@launch ends the whole coroutine, and
                    // onFailure is not reached on these early exits.
                    return@launch
                }

                // With UnsupportedAssetDelivery as written, isPackSupported returns false for
                // every name, so this list is empty and the coroutine stops at the next check.
                val supportedPackNames = assetPackNames.filter {
                    UnsupportedAssetDelivery.isPackSupported(context, it)
                }

                if (supportedPackNames.isEmpty()) {
                    Log.d(TAG, "AssetsDeliverInitializer supportPackNames is empty")
                    return@launch
                }

                val assetDelivery: AssetDelivery =
                    UnsupportedAssetDelivery.getDelivery(context)

                // Keeps only the names for which getFile returns null.
                val noExitPackNames = supportedPackNames.filter {
                    assetDelivery.getFile(it) == null
                }

                if (noExitPackNames.isEmpty()) {
                    Log.d(TAG, "AssetsDeliverInitializer noExitPackNames is empty")
                    return@launch
                }

                // If fetchPacksAwait runs past ten seconds, withTimeout throws; runCatching
                // catches that and onFailure logs it.
                val packStates = withTimeout(10.seconds) {
                    assetDelivery.fetchPacksAwait(noExitPackNames)
                }

                Log.d(TAG, "AssetsDeliverInitializer packStates = $packStates")

                // Keeps the entries whose status equals 8 and takes their keys as the pack names
                // to fetch.
                val fetchPackNames = packStates.getEntries().filter {
                    it.value.status == 8
                }.map { it.key }

                if (fetchPackNames.isNotEmpty()) {
                    Log.d(
                        TAG,
                        "AssetsDeliverInitializer fetchPackNames = ${fetchPackNames.joinToString()}"
                    )
                } else {
                    Log.d(TAG, "AssetsDeliverInitializer fetchPackNames is empty")
                    return@launch
                }

                val future = assetDelivery.fetch(fetchPackNames)
                // The second argument is an executor that runs the listener directly, on whichever
                // thread completes the future, or on this thread if it is already done.
                future.addListener(
                    {
                        fun logFetchResult(result: Result<PackStates>) {
                            Log.d(TAG, "fetchFeature result = ${result}")
                        }

                        // The listener runs only after completion, so get does not block; a failed
                        // future makes get throw, which runCatching turns into a failure Result
                        // for the log.
                        logFetchResult(kotlin.runCatching { future.get() })

                    }, {
                        it.run()
                    })
            }.onFailure {
                Log.e(TAG, "AssetsDeliverInitializer error", it)
            }
        }
    }

    override fun create(context: Context) {
        launchFetch(context)
    }

    /**
     * androidx.startup runs MMKVInitializer and AppConfigInitializer before calling create.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return mutableListOf(
            MMKVInitializer::class.java,
            AppConfigInitializer::class.java
        )
    }
}
