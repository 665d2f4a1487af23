/*
 * Rebuilds a saved item order from an MMKV layout that holds a count key plus one integer ID per
 * index. It returns only the default items whose IDs were found, in saved order, and items missing
 * from the saved order are not appended. Any exception yields an empty list. clear deletes the
 * count, the indexed keys and the movement flag. hasLegacyData and hasMovement only read keys.
 */
package com.ralbenex.commont.reorderable

import com.tencent.mmkv.MMKV
import unnamed.LogUtils2

class HomeFunctionDragMigration<T>(
  private val store: MMKV,
  private val keyPrefix: String,
  private val idSelector: (T) -> Int
) : DragSortConfig.Migration<T> {

  companion object {
    const val TAG = "HomeFunctionDragMigration"
  }

  /**
   * 执行迁移逻辑
   * 基于ID进行数据重排，使用新数据的所有字段值
   */
  override fun migrate(defaultData: List<T>): List<T> {
    try {
      // 1. 读取旧格式数据大小
      val size = store.getInt("$keyPrefix:size", 0)
      if (size <= 0) {
        LogUtils2.d3(TAG, "未找到旧格式数据，size=$size")
        return emptyList()
      }

      // 2. 读取旧顺序 ID，转换为其在默认数据中的位置并去重，保持首次出现的顺序
      val orderedUniqueIndices = mutableSetOf<Int>()
      for (i in 0 until size) {
        val id = store.getInt("$keyPrefix:$i", -1)
        // A missing index key reads as -1 and is dropped, unless some item's ID is -1.
        val index = defaultData.indexOfFirst { idSelector(it) == id }
        if (index != -1) {
          orderedUniqueIndices.add(index)
        }
      }

      if (orderedUniqueIndices.isEmpty()) {
        LogUtils2.d3(TAG, "旧格式数据为空")
        return emptyList()
      }

      // 校验长度
      if (orderedUniqueIndices.size != size) {
        LogUtils2.w2(TAG, "旧格式数据存在重复或丢失，预期大小: $size，实际大小: ${orderedUniqueIndices.size}")
      }

      // 3. 按旧顺序构建新的列表
      val result = mutableListOf<T>()

      for (index in orderedUniqueIndices) {
        val item = defaultData.getOrNull(index)
        if (item != null) {
          // 找到对应位置的数据，直接使用该数据
          result.add(item)
        } else {
          // 如果找不到对应位置的数据，记录日志但继续处理
          LogUtils2.w2(TAG, "在默认数据中未找到对应ID的数据: $index")
        }
      }

      LogUtils2.d3(TAG, "成功读取旧格式数据: ${orderedUniqueIndices.joinToString()}")
      LogUtils2.d3(TAG, "迁移完成，原始数据大小: ${defaultData.size}")
      return result

    } catch (e: Exception) {
      // 捕获所有异常，确保不影响正常流程
      LogUtils2.e3(TAG, "迁移数据时发生错误", e)
      return emptyList()
    }
  }

  /**
   * 清理旧格式数据
   * 删除所有迁移完成的数据项
   */
  override fun clear() {
    try {
      var removedCount = 0

      // 1. 清除索引数据
      val size = store.getInt("$keyPrefix:size", 0)
      removedCount++
      store.removeValueForKey("$keyPrefix:size")

      // 2. 清除旧格式数据项
      for (i in 0 until size) {
        store.removeValueForKey("$keyPrefix:$i")
        removedCount++
      }

      // 3. 清除其他相关标志
      store.removeValueForKey("$keyPrefix:hasMovement")
      removedCount++

      LogUtils2.d3(TAG, "已清理旧格式数据，共删除 $removedCount 个键值对")
    } catch (e: Exception) {
      // 捕获所有异常，确保不影响正常流程
      LogUtils2.e3(TAG, "清理旧格式数据时发生错误", e)
    }
  }

  /**
   * 检查是否存在旧格式数据
   */
  fun hasLegacyData(): Boolean {
    // True only for a positive stored count, so a zero or absent count means there is no legacy
    // data.
    return store.getInt("$keyPrefix:size", 0) > 0
  }

  /**
   * 检查是否有移动记录
   */
  fun hasMovement(): Boolean {
    return store.getBoolean("$keyPrefix:hasMovement", false)
  }

}
