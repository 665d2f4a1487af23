/*
 * Fetches both cloud configuration responses on a background IO coroutine when startup runs this
 * initializer, then passes their payloads to RemoteConfigDispatcher.analyze. Each fetch is wrapped
 * on its own, so one failing does not stop the other. analyze runs when at least one fetch
 * succeeds, and an empty default stands in for the side that failed. Startup runs it after
 * MMKVInitializer and AppConfigInitializer.
 */
package com.ralbenex.telsatec.configuration

import android.content.Context
import androidx.startup.Initializer
import com.ralbenex.commont.initializer.AppConfigInitializer
import com.ralbenex.commont.initializer.MMKVInitializer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.Logger3

class CloudConfigurationInitializer : Initializer<Unit> {
    fun loadConfiguration(context: Context) {
        // create returns at once; the fetches run in GlobalScope, so nothing waits for them or
        // cancels them.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val repository = AiEffectProcessor.instance

                // 使用 runCatching 包装每个异步调用，捕获异常并返回 Result
                val oldResult = runCatching {
                    repository.fetchCloudConfiguration().data
                }
                val newResult = runCatching {
                    repository.fetchCloudConfigurationV2().data
                }

                // 检查是否两个都失败
                if (oldResult.isFailure && newResult.isFailure) {
                    // When both fail, the first fetch's error is the one logged.
                    val error = oldResult.exceptionOrNull() ?: newResult.exceptionOrNull() ?: Exception("Unknown error")
                    Logger3.e("ConfigInitializer failed", error)
                    return@launch // 提前退出，不调用 analyze
                }

                // 至少一个成功，获取数据并分析
                val oldData = oldResult.getOrNull() ?: CloudConfigurationData() // 处理 null 情况
                // A successful fetch whose data is null also ends up as the empty default.
                val newData = newResult.getOrNull() ?: emptyMap()
                // 记录任一失败（但不影响 analyze）
                oldResult.exceptionOrNull()?.let { Logger3.e("ConfigInitializer", it) }
                newResult.exceptionOrNull()?.let { Logger3.e("ConfigInitializer", it) }

                RemoteConfigDispatcher.analyze(oldData, newData)

            } catch (e: Exception) {
                // Catches errors from outside the wrapped fetches, such as those thrown by
                // analyze.
                Logger3.e("ConfigInitializer", e)
            }
        }
    }

    override fun create(context: Context) {
        loadConfiguration(context)
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(MMKVInitializer::class.java, AppConfigInitializer::class.java)
    }
}
