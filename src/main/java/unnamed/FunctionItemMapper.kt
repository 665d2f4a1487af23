/*
 * Builds a function menu from integer function ids: their display order, and for each id a route
 * title, an icon, a string title and a selection state. getItems() returns the order from
 * functionIds, while the title and icon lookups are separate when-tables keyed by the same ids.
 * Selection and checked state go through findItem, which matches an id against the NamedValue
 * entries in items. onSelect then calls markSeen on that entry in AiConfig.SettingsStore, and
 * isChecked reports the store's isUnseen for it.
 */
package unnamed

import com.ralbenex.photoeraser.R

class FunctionItemMapper : FunctionMenuSource<Int> {

    // Function ids in menu order
    private val functionIds: List<Int> = listOf(
        0,
        1,
        18,
        2,
        3,
        5,
        6,
        19,
        20,
        15,
        7,
        8,
        9,
        22,
        17,
        21,
        10,
        11,
        12,
        13,
        14
    )

    /**
     * Ids without a branch, including 16 and any unknown id, fall through to the
     * FunctionMenuSource default. Id 4 has a title here although it is not in functionIds.
     */
    override fun getRouteTitle(tag: Int): String = when (tag) {
        0 -> "删除物体"
        1 -> "快速修复"
        18 -> "替换消除"
        2 -> "克隆"
        3 -> "人像美容"
        4 -> "身材精修"
        5 -> "修图"
        6 -> "一键抠图"
        7 -> "模糊"
        8 -> "克隆印章"
        9 -> "裁剪"
        10 -> "特效"
        11 -> "人脸滤镜"
        12 -> "场景滤镜"
        13 -> "马赛克"
        14 -> "恢复原图"
        15 -> "文字删除"
        17 -> "加水印"
        19 -> "贴纸"
        20 -> "艺术效果"
        21 -> "线条擦除"
        22 -> "矫正"
        else -> super.getRouteTitle(tag)
    }
    /**
     * If no NamedValue in items carries this id, the method returns early and writes nothing to
     * the settings store.
     */
    override fun onSelect(tag: Int) {
        val item = findItem(tag) ?: return
        AiConfig.SettingsStore.markSeen(item)
    }

    /**
     * An id with no entry in items gives false without querying the store. Otherwise, true means
     * the store still reports the matched entry as unseen.
     */
    override fun isChecked(tag: Int): Boolean {
        val item = findItem(tag) ?: return false
        return AiConfig.SettingsStore.isUnseen(item)
    }

    /**
     * This checks items, not functionIds, so an id can appear in the menu order yet not be
     * selectable.
     */
    override fun isSelectable(tag: Int): Boolean {
        return items.any { item -> item.value == tag }
    }
    override fun getIconRes(tag: Int): Int? {
        // Returns null for ids outside the table, for example 23, so callers must handle a missing
        // icon.
        return when (tag) {
            // Ids 0 and 16 share one icon, and they share one title in getTitleRes as well.
            0,
            16 -> R.drawable.icon_function_object_remove
            1 -> R.drawable.icon_function_quick_repair
            18 -> R.drawable.icon_function_replacement
            2 -> R.drawable.icon_function_clone
            3 -> R.drawable.icon_function_portrait_beauty
            4 -> R.drawable.icon_function_beautify_body
            5 -> R.drawable.icon_function_photo_fix
            6 -> R.drawable.icon_function_one_key
            19 -> R.drawable.icon_function_sticker
            20 -> R.drawable.icon_function_art_effect
            15 -> R.drawable.icon_function_delete_text
            7 -> R.drawable.icon_function_blur
            8 -> R.drawable.icon_function_patch
            9 -> R.drawable.icon_function_crop
            21 -> R.drawable.icon_function_line_erase
            17 -> R.drawable.icon_function_add_watermark
            // Only this icon comes from the com.ralbenex.commont resources rather than this app's
            // R.
            22 -> com.ralbenex.commont.R.drawable.icon_function_correction
            10 -> R.drawable.icon_function_effect
            11 -> R.drawable.icon_function_face_filter
            12 -> R.drawable.icon_function_scene_filter
            13 -> R.drawable.icon_function_mosaic
            14 -> R.drawable.icon_function_restore
            else -> null
        }
    }

    /**
     * Mirrors getIconRes branch for branch; unmatched ids such as 23 give null.
     */
    override fun getTitleRes(tag: Int): Int? {
        return when (tag) {
            0,
            16 -> R.string.label_function_object_remove

            1 -> R.string.label_function_quick_repair
            18 -> R.string.label_function_replacement
            2 -> R.string.label_function_clone
            3 -> R.string.label_function_portrait_beauty
            4 -> R.string.label_function_beautify_body
            5 -> R.string.label_function_photo_fix
            6 -> R.string.label_function_one_key
            19 -> R.string.label_function_sticker
            20 -> R.string.label_function_art_effect
            15 -> R.string.label_function_delete_text
            7 -> R.string.label_function_blur
            8 -> R.string.label_function_patch
            9 -> R.string.label_function_crop
            21 -> R.string.label_function_line_erase
            17 -> R.string.label_function_add_watermark
            22 -> R.string.label_function_correction
            10 -> R.string.label_function_effect
            11 -> R.string.label_function_face_filter
            12 -> R.string.label_function_scene_filter
            13 -> R.string.label_function_mosaic
            14 -> R.string.label_function_restore

            else -> null
        }
    }

    /**
     * Returns only ids; titles and icons are resolved per id through the lookups above.
     */
    override fun getItems(): List<Int> = functionIds

    /**
     * A linear scan where the first entry with a matching value wins if values repeat; null means
     * no entry carries the id.
     */
    fun findItem(functionId: Int): NamedValue? {
        return items.firstOrNull { item -> item.value == functionId }
    }

    // getItems() is the menu order (FunctionMenuSource); this list's getter takes another JVM name.
    @get:JvmName("getNamedItems")
    val  items: List<NamedValue> = listOf()
}
