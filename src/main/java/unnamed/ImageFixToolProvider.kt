package unnamed

import com.ralbenex.newphotofix.R

/**
 * Maps integer function ids to menu labels, icons and title strings; the "new" mark of an entry is
 * kept in AiConfig's store. Ids 11 and 12 have a label, icon and title below but are left out of ids,
 * so getItems never lists them.
 */
class ImageFixToolProvider : FunctionMenuSource<Int> {


    // Function ids in the order they are shown
    private val ids = listOf(
        0, // 裁剪
        17, // 矫正
        1, // 调整
        13, // 色调曲线
        2, // 液化
        15, // 贴纸
        16, // 背景
        14, // 优化
        3, // 平滑
        4, // 遮罩
        5, // 一键抠图
        6, // 绘画
        7, // 虚化
        8, // 光源
        9, // 暗角
        10, // 颜色
    )
    /**
     * Lookups in findItem, isSelectable, isChecked and onSelect match against NamedValue.value,
     * not against ids.
     */
    private val items: List<NamedValue> = emptyList()


    /**
     * Returns the first entry whose value equals functionId, or null when none matches; with
     * duplicate values the earlier entry wins.
     */
    fun findItem(functionId: Int): NamedValue? {
        val item = items.find { it.value == functionId } ?: return null
        return item
    }

    /**
     * Ids outside 0..17 fall back to the interface's default label.
     */
    override fun getRouteTitle(functionId: Int): String {
        return when (functionId) {
            0 -> "裁剪" // 裁剪
            17 -> "矫正" // 矫正
            1 -> "调整" // 调整
            6 -> "绘画" // 绘画
            7 -> "虚化" // 虚化
            8 -> "光源" // 光源
            9 -> "暗角" // 暗角
            10 -> "颜色" // 颜色
            2 -> "液化" // 液化
            3 -> "平滑" // 平滑
            4 -> "遮罩" // 遮罩
            5 -> "一键抠图" // 一键抠图
            11 -> "照片擦除" // 照片擦除
            12 -> "人像美容" // 人像美容
            13 -> "色调曲线" // 色调曲线
            14 -> "优化" // 优化
            15 -> "贴纸" // 贴纸
            16 -> "背景" // 背景
            else -> super.getRouteTitle(functionId)
        }
    }

    /**
     * Unknown ids yield null, so callers must handle a menu entry without an icon.
     */
    override fun getIconRes(functionId: Int): Int? {
        return when (functionId) {
            0 -> R.drawable.imagefix_main_crop // 裁剪
            // Id 17 takes its icon and title from the common module's resources rather than this
            // module's R.
            17 -> com.ralbenex.commont.R.drawable.icon_function_correction // 矫正
            1 -> R.drawable.imagefix_main_adjust // 调整
            2 -> R.drawable.imagefix_main_liquify // 液化
            3 -> R.drawable.imagefix_main_smooth // 平滑
            4 -> R.drawable.imagefix_main_mask // 遮罩
            5 -> R.drawable.imagefix_main_knockout // 一键抠图
            6 -> R.drawable.imagefix_main_paint // 绘画
            7 -> R.drawable.imagefix_main_focus // 虚化
            8 -> R.drawable.imagefix_main_light // 光源
            9 -> R.drawable.imagefix_main_vignette // 暗角
            10 -> R.drawable.imagefix_main_color // 颜色
            11 -> R.drawable.imagefix_main_imageerase // 照片擦除
            12 -> R.drawable.imagefix_main_beautify // 人像美容
            13 -> R.drawable.imagefix_main_tone // 色调曲线
            14 -> R.drawable.imagefix_main_optimization // 优化
            15 -> R.drawable.imagefix_main_stickers // 贴纸
            16 -> R.drawable.imagefix_main_background // 背景
            else -> null
        }
    }

    override fun getTitleRes(functionId: Int): Int? {
        return when (functionId) {
            17 -> com.ralbenex.commont.R.string.label_correction // 矫正
            0 -> R.string.imagefix_main_crop // 裁剪
            1 -> R.string.imagefix_main_adjust // 调整
            2 -> R.string.imagefix_main_liquify // 液化
            3 -> R.string.imagefix_main_smooth // 平滑
            4 -> R.string.imagefix_main_mask // 遮罩
            5 -> R.string.imagefix_main_knockout // 一键抠图
            6 -> R.string.imagefix_main_paint // 绘画
            7 -> R.string.imagefix_main_focus // 虚化
            8 -> R.string.imagefix_main_light // 光源
            9 -> R.string.imagefix_main_vignette // 暗角
            10 -> R.string.imagefix_main_color // 颜色
            11 -> R.string.imagefix_main_imageerase // 照片擦除
            12 -> R.string.imagefix_main_beautify // 人像美容
            13 -> R.string.imagefix_main_curve // 色调曲线
            14 -> R.string.imagefix_main_optimization // 优化
            15 -> R.string.imagefix_main_stickers // 贴纸
            16 -> R.string.imagefix_main_background // 背景
            else -> null
        }
    }

    override fun getItems(): List<Int> = ids

    override fun isSelectable(functionId: Int): Boolean {
        return items.any { it.value == functionId }
    }

    /**
     * An id with no matching entry never shows the mark; otherwise AiConfig's store decides.
     */
    override fun isChecked(functionId: Int): Boolean {
        val funCfg = findItem(functionId) ?: return false
        return AiConfig.SettingsStore.isUnseen(funCfg)
    }

    /**
     * Does nothing for an unmatched id, so callers that need to know should check isChecked first.
     */
    override fun onSelect(functionId: Int) {
        val funCfg = findItem(functionId) ?: return
        AiConfig.SettingsStore.markSeen(funCfg)
    }


}
