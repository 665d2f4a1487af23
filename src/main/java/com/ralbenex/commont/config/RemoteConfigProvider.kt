/*
 * Builds a map of remote configuration items, keyed by trimmed name, from one shared fetch that
 * starts lazily. The Builder collects the channel, version, region flag and a delegate that starts
 * the fetch. getResultFuture calls that delegate and reuses the future it returns until that
 * future fails. Each public fetch maps the result on another thread. Global items are filtered by
 * version bounds first, then items for the current channel are laid on top. fetchChannelItems does
 * the same work with the channel and version swapped into a copy of the config.
 */
package com.ralbenex.commont.config

import android.util.Log
import kotlinx.coroutines.future.await
import unnamed.LogUtils
import java.util.concurrent.CompletableFuture

/**
 * 远程配置提供者
 */
class RemoteConfigProvider private constructor(private val config: Config) {

    /**
     * Holds the pending or finished fetch, and is cleared only when that fetch has completed
     * exceptionally.
     */
    private var cachedFuture: CompletableFuture<ConfigResult>? = null

    fun fetchItemsAsync(): CompletableFuture<Map<String, ConfigItem>> {
        return getResultFuture().thenApplyAsync { result ->
            mapResultFetch(result, config)
        }
    }

    /**
     * An item with no constraint always passes. Both bounds are inclusive, so with min 3 and max
     * 5, versions 3 to 5 pass while 2 and 6 fail. The config argument is used here, not the field.
     */
    fun isValidItem(item: ConfigItem, config: Config): Boolean {
        val constraint = item.constraint ?: return true

        constraint.minVersion?.let { minVersion ->
            if (config.version < minVersion) {
                logDebug {
                    "isValidItem(${item.name}): version too low, need at least $minVersion, current ${config.version}"
                }
                return false
            }
        }

        constraint.maxVersion?.let { maxVersion ->
            if (config.version > maxVersion) {
                logDebug {
                    "isValidItem(${item.name}): version too high, need at most $maxVersion, current ${config.version}"
                }
                return false
            }
        }

        return true
    }

    /**
     * Global items are added first, and valid channel items replace globals that have the same
     * trimmed name. Items whose trimmed name is empty are skipped in both passes.
     */
    private fun mapResultFetch(result: ConfigResult, config: Config): Map<String, ConfigItem> {
        val map = mutableMapOf<String, ConfigItem>()
        result.data.forEach { item ->
            val name = item.name.trim()
            if (name.isEmpty()) {
                logDebug {
                    "mapResultFetch: skip item with empty name in global config -> $item"
                }
                return@forEach
            }
            if (isValidItem(item, config)) {
                map[name] = item
            } else {
                logDebug {
                    "mapResultFetch: item $name is not valid for config $config"
                }
            }
        }

        // Keys that fromName maps to UNKNOW are dropped. Several keys that map to the same channel
        // are grouped, so flatten joins their lists in key order.
        val valueConfig = result.channelData.asSequence()
            .map { (key, value) -> ConfigChannel.fromName(key) to value }
            .filter { it.first != ConfigChannel.UNKNOW }
            .groupBy({ it.first }, { it.second })

        val itemList = valueConfig[config.channel]?.flatten()

        // This warns on both zero items and several items, because an empty non-null list also
        // fails the size check.
        if (itemList != null && itemList.size != 1) {
            logDebug { "渠道${config.channel} 配置有 ${itemList.size} 条，建议不要使用多个别名/ID" }
        }

        if (itemList.isNullOrEmpty()) {
            logDebug {
                "mapResultFetch: no channel config for channel ${config.channel}"
            }
        } else {
            logDebug {
                "mapResultFetch: found ${itemList.size} channel config items for channel ${config.channel}"
            }
        }

        itemList?.forEach { item ->
            val name = item.name.trim()
            if (name.isEmpty()) {
                logDebug {
                    "mapResultFetch: skip item with empty name in channel config -> $item"
                }
                return@forEach
            }
            if (isValidItem(item, config)) {
                // put returns the value it replaced, so the override is logged. A later channel
                // item with the same name also replaces an earlier one.
                val old = map.put(name, item)
                if (old != null) {
                    logDebug {
                        "mapResultFetch: channel item $name override global config, old = $old, new = $item"
                    }
                }
            } else {
                logDebug {
                    "mapResultFetch: channel item $name is not valid for config $config"
                }
            }
        }
        return map
    }

    // 复用已缓存的请求结果，异常结束时重新请求
    private fun getResultFuture(): CompletableFuture<ConfigResult> {
        // This fast path takes no lock, and a future that is still running or finished normally is
        // returned as it is.
        cachedFuture?.let { cached ->
            if (!cached.isCompletedExceptionally) {
                return cached
            }
        }

        // The check is repeated under the lock so that callers racing past the fast path start
        // only one fetch. A failed future is discarded and the delegate is called again.
        return synchronized(this) {
            cachedFuture?.let { cached ->
                if (!cached.isCompletedExceptionally) {
                    return cached
                }
                cachedFuture = null
            }
            val newCache = config.resultProvideDelegate().also {
                cachedFuture = it
            }
            newCache
        }
    }

    suspend fun fetchChannelItems(channel: ConfigChannel, version: Int): Map<String, ConfigItem> {
        // The copy keeps domestic and the delegate, and only channel and version change the
        // filtering. The shared fetch is reused no matter which channel is asked for.
        return getResultFuture().thenApplyAsync { result ->
            mapResultFetch(result, config.copy(channel = channel, version = version))
        }.await()
    }

    class Builder {
        private var channel = ConfigChannel.UNKNOW
        private var version: Int = 0
        private var domestic: Boolean = true
        private var provideDelegate: (() -> CompletableFuture<ConfigResult>)? = null

        fun setChannel(channel: ConfigChannel): Builder {
            this.channel = channel
            return this
        }

        fun setDomestic(isDomestic: Boolean): Builder {
            this.domestic = isDomestic
            return this
        }

        fun setProvideDelegate(delegate: () -> CompletableFuture<ConfigResult>): Builder {
            this.provideDelegate = delegate
            return this
        }

        fun setVersion(version: Int): Builder {
            this.version = version
            return this
        }

        /**
         * If no delegate was set, requireNotNull throws IllegalArgumentException. Otherwise the
         * defaults are channel UNKNOW, version 0 and domestic true.
         */
        fun build(): RemoteConfigProvider {
            val localProvide = requireNotNull(provideDelegate) { "resultProvideDelegate must be set" }

            val config = Config(
                channel = channel,
                version = version,
                domestic = domestic,
                resultProvideDelegate = localProvide
            )

            return RemoteConfigProvider(config)
        }
    }

    /**
     * 获取配置的配置参数
     * @property channel 配置渠道
     * @property version 获取配置的版本
     * @property domestic 是否国内版本
     * @property resultProvideDelegate 提供配置结果的委托
     */
    data class Config(
        val channel: ConfigChannel,
        val version: Int,
        val domestic: Boolean,
        val resultProvideDelegate: (() -> CompletableFuture<ConfigResult>),
    )

    companion object {
        const val TAG: String = "RemoteConfigProvide"
        const val DEBUG_ENABLED = true

        /**
         * Because the function is inline and takes a lambda, the message string is built only when
         * debug logging is enabled.
         */
        inline fun logDebug(message: () -> String) {
            if (LogUtils.settings().isDebugEnabled()) {
                Log.d(TAG, message())
            }
        }
    }

}
