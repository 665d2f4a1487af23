/*
 * Keeps a most-recent-first history of colors, capped at maxSize, under one key in an MMKV store.
 * The list is a Compose snapshot list loaded lazily on first use, so UI code reading colors sees
 * each change. addColor, removeColor and clearHistory edit that list in memory and then rewrite
 * the whole list to storage.
 */
package unnamed

import androidx.annotation.MainThread
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.ralbenex.commont.color.MMKVColorsData
import com.tencent.mmkv.MMKV

/**
 * 颜色历史记录缓存类
 *
 * 用于存储和管理颜色历史记录，支持最大保存数量限制，使用 MMKV 进行持久化存储
 *
 * @param key 存储的键名，必须非空
 * @param maxSize 最大保存颜色数量，必须大于 0
 */
@MainThread
class ColorHistoryCache(
    private val key: String,
    private val maxSize: Int = 3
) {
    companion object {
        /** MMKV 存储 ID */
        const val storeId = "color_history"

    }

    /** MMKV 存储实例，懒加载 */
    private val store by lazy { MMKV.mmkvWithID(storeId) }

    /**
     * 颜色历史列表，懒加载
     *
     * 以时间逆序保存颜色记录，最新的颜色在最前面
     */
    private val mutableColors by lazy { readColors() }

    /**
     * Exposes the same snapshot list without its mutating methods, so readers observe updates but
     * cannot edit it.
     */
    val colors: List<Color> get() = mutableColors

    init {
        require(maxSize > 0) { "maxSize must be greater than 0" }
        require(key.isNotBlank()) { "name must not be blank" }
    }

    /**
     * 清空颜色历史记录
     *
     * 清空所有已保存的颜色记录
     */
    fun clearHistory() {
        mutableColors.clear()
        saveColors()
    }

    /**
     * 添加新颜色到历史记录
     *
     * 如果颜色已存在，则将其移到开头；如果是新颜色且已达到最大数量，则移除最旧的颜色
     *
     * @param color 要添加的颜色
     */
    fun addColor(color: Long) {
        // Matches on the packed Color.value bits, so the caller must pass a Color.value bit
        // pattern reinterpreted as Long, not an ARGB int.
        val colorIndex = mutableColors.indexOfFirst { it.value == color.toULong() }
        // Already the newest entry, so nothing moves and nothing is saved.
        if (colorIndex == 0) {
            return
        }

        // 如果颜色已存在，则移除它
        if (colorIndex != -1) {
            // Removing the old copy keeps entries unique and frees a slot, so nothing is evicted:
            // with maxSize 3, adding B to [A,B,C] gives [B,A,C], while adding D gives [D,A,B].
            mutableColors.removeAt(colorIndex)
        } else if (mutableColors.size >= maxSize) {
            // 如果颜色不存在且已达到最大数量，则移除最旧的颜色
            mutableColors.removeAt(mutableColors.size - 1)
        }

        // 将新颜色添加到开头
        mutableColors.add(0, Color(color.toULong()))

        // 保存更新后的颜色列表
        saveColors()
    }

    /**
     * 移除指定颜色
     *
     * @param color 要移除的颜色
     */
    fun removeColor(color: Long) {
        // 查找颜色索引
        val colorIndex = mutableColors.indexOfFirst { it.value == color.toULong() }
        if (colorIndex != -1) {
            // 移除颜色
            mutableColors.removeAt(colorIndex)
            // 保存更新后的颜色列表
            saveColors()
        }
    }

    /**
     * 从 MMKV 读取颜色历史记录
     *
     * @return 包含历史颜色记录的状态列表
     */
    private fun readColors(): SnapshotStateList<Color> {
        return try {
            val colorsData: MMKVColorsData? = store.decodeParcelable(key, MMKVColorsData::class.java)
            if (colorsData == null || colorsData.colors.isEmpty()) {
                mutableStateListOf()
            } else {
                mutableStateListOf<Color>().apply {
                    // 只取前maxSize个颜色
                    val limitCount = colorsData.colors.size.coerceAtMost(maxSize)
                    for (index in 0 until limitCount) {
                        add(Color(colorsData.colors[index]))
                    }
                }
            }
        } catch (e: Exception) {
            // Any read or decode failure starts an empty history instead of throwing.
            mutableStateListOf()
        }
    }

    /**
     * 保存颜色历史记录到 MMKV
     *
     * 将当前的颜色列表转换为 MMKVColorsData 对象并保存
     */
    private fun saveColors() {
        val colors = colors
        if (colors.isEmpty()) {
            // An empty history deletes the key rather than storing an empty array.
            store.remove(key)
        } else {
            // Stored as 32-bit ARGB ints, which readColors turns back into Color values.
            val argbArray = IntArray(colors.size) { colors[it].toArgb() }
            store.encode(key, MMKVColorsData(argbArray))
        }
    }
}
