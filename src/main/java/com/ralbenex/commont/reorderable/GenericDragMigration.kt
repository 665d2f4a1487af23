/*
 * Restores a saved drag-sort order from older storage formats by trying strategies in the order
 * they were added. The first strategy that returns a non-empty list wins, and clear runs every
 * strategy's cleanup. Both stored-ID strategies read the same EffectSettings.mmkv store and map
 * saved IDs onto the default items. Matched items come first in saved order, and unmatched items
 * are appended. A strategy that throws is logged and skipped, so the next one still gets a chance.
 * Strategies must be added before migrate or clear is called.
 */
package com.ralbenex.commont.reorderable

import com.google.gson.reflect.TypeToken
import unnamed.EffectSettings
import unnamed.GsonHolder
import unnamed.LogUtils2

class GenericDragMigration<T> : DragSortConfig.Migration<T> {
  /**
   * Filled only by addStrategy, and its order sets the order in which migrate tries strategies and
   * clear cleans them.
   */
  private val strategies = mutableListOf<MigrationStrategy<T>>()

  companion object {
    const val TAG = "GenericDragMigration"
  }

  /**
   * 迁移策略接口
   */
  interface MigrationStrategy<T> {
    /**
     * 加载数据
     * @param defaultData 默认数据列表
     * @return 排序后的数据列表，如果无法加载则返回空列表
     */
    fun load(defaultData: List<T>): List<T>

    /**
     * 清理数据
     */
    fun cleanup()
  }

  /**
   * 函数式迁移策略
   */
  class FunctionStrategy<T>(
    private val loader: (List<T>) -> List<T>,
    private val onCleanup: () -> Unit = {}
  ) : MigrationStrategy<T> {
    override fun load(defaultData: List<T>): List<T> = loader(defaultData)
    override fun cleanup() = onCleanup()
  }

  /**
   * 排序ID列表迁移策略
   */
  class OrderedIdStrategy<T>(
    private val keyPrefix: String,
    private val idSelector: (T) -> Int,
    private val idMapper: (Int) -> Int
  ) : MigrationStrategy<T> {

    private val store = EffectSettings.mmkv

    /**
     * Reads a count from "prefix:size" and then one ID from each "prefix:i". A missing key reads
     * as -1 and is skipped. Every other ID passes through idMapper before it is matched against
     * the defaults.
     */
    override fun load(defaultData: List<T>): List<T> {
      val size = store.getInt("$keyPrefix:size", 0)
      if (size <= 0) return emptyList()

      val oldIds = mutableListOf<Int>()
      for (i in 0 until size) {
        val id = store.getInt("$keyPrefix:$i", -1)
        if (id != -1) {
          oldIds.add(idMapper(id))
        }
      }

      if (oldIds.isEmpty()) return emptyList()

      // 根据旧ID顺序重排新数据
      val result = mutableListOf<T>()
      val remaining = defaultData.toMutableList()

      for (oldId in oldIds) {
        // Each saved ID takes at most one item and removes it from remaining, so a repeated ID
        // never places the same item twice. Example: defaults with IDs [1,2,3] and saved IDs
        // [3,3,1] give [3,1], and then 2 is appended, for [3,1,2].
        val item = remaining.find { idSelector(it) == oldId }
        if (item != null) {
          result.add(item)
          remaining.remove(item)
        }
      }

      // 添加新增的项
      result.addAll(remaining)
      return result
    }

    override fun cleanup() {
      // The count is read before its key is deleted, because the loop needs it to find the indexed
      // keys.
      val size = store.getInt("$keyPrefix:size", 0)
      store.removeValueForKey("$keyPrefix:size")
      for (i in 0 until size) {
        store.removeValueForKey("$keyPrefix:$i")
      }
      store.removeValueForKey("$keyPrefix:hasMovement")
    }
  }

  /**
   * JSON序列化ID列表迁移策略
   */
  class JsonIdListStrategy<T>(
    private val key: String,
    private val idSelector: (T) -> Int
  ) : MigrationStrategy<T> {

    private val store = EffectSettings.mmkv

    override fun load(defaultData: List<T>): List<T> {
      val json = store.getString(key, null) ?: return emptyList()
      if (json.isEmpty()) return emptyList()

      // Malformed JSON falls back to an empty list, which migrate treats as no data for this
      // strategy.
      val oldIds = try {
        val type = TypeToken.getParameterized(List::class.java, Int::class.javaObjectType)
        GsonHolder.gson.fromJson(json, type) as List<Int>? ?: emptyList()
      } catch (e: Exception) {
        emptyList()
      }

      if (oldIds.isEmpty()) return emptyList()

      // 根据旧ID顺序重排新数据
      val result = mutableListOf<T>()
      val remaining = defaultData.toMutableList()

      for (oldId in oldIds) {
        val item = remaining.find { idSelector(it) == oldId }
        if (item != null) {
          result.add(item)
          remaining.remove(item)
        }
      }

      // 添加新增的项
      result.addAll(remaining)
      return result
    }

    override fun cleanup() {
      store.removeValueForKey(key)
    }
  }

  /**
   * 执行迁移逻辑
   */
  override fun migrate(defaultData: List<T>): List<T> {
    // 按添加顺序尝试迁移策略
    for (strategy in strategies) {
      // An empty result means nothing was found, so the next strategy is tried. An exception is
      // logged and does not stop the loop.
      try {
        val result = strategy.load(defaultData)
        if (result.isNotEmpty()) {
          LogUtils2.d3(TAG, "使用策略 ${strategy::class.java.simpleName} 迁移成功，共 ${result.size} 项")
          return result
        }
      } catch (e: Exception) {
        LogUtils2.e3(TAG, "使用策略 ${strategy::class.java.simpleName} 迁移失败", e)
      }
    }

    LogUtils2.d3(TAG, "所有迁移策略都未找到可迁移的数据")
    // Also reached when no strategies were added, and callers get an empty list.
    return emptyList()
  }

  /**
   * 清理旧格式数据
   */
  override fun clear() {
    for (strategy in strategies) {
      // Each cleanup has its own try, so one failure does not skip the remaining strategies.
      try {
        strategy.cleanup()
      } catch (e: Exception) {
        LogUtils2.e3(TAG, "清理策略 ${strategy::class.java.simpleName} 数据时发生错误", e)
      }
    }
  }

  // 添加策略
  fun addStrategy(strategy: MigrationStrategy<T>) {
    strategies.add(strategy)
  }
}
