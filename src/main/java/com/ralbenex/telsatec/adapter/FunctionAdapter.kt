/*
 * Adapter for a list of function entries keyed by integer ids. FIRST rows show an icon, a title
 * and an optional tag badge, while SECOND rows only get their layout. The static maps turn each id
 * into a drawable, a string and a tag icon. createAdapter builds the beans from a caller's id
 * list, or from defaultFunctionIds when that list is missing or too short. refreshItem triggers a
 * partial rebind through the payload overload of convert, which only updates the badge visibility.
 */
package com.ralbenex.telsatec.adapter

import androidx.annotation.DrawableRes
import androidx.annotation.IntDef
import com.ralbenex.telsatec.R
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import unnamed.FunctionBean

class FunctionAdapter(data: MutableList<FunctionBean>?) :
    BaseMultiItemQuickAdapter<FunctionBean, BaseViewHolder>(data) {

    init {
        // Each item's itemType picks one of these two layouts.
        addItemType(ItemTypeDef.FIRST, R.layout.item_circle_function)
        addItemType(ItemTypeDef.SECOND, R.layout.item_adjustment_sequence)
    }

    fun refreshItem(data: FunctionBean) {
        // The row is refreshed only when consumeNewFlag returns true. indexOf relies on the bean's
        // equality, and -1 (bean not in the list) skips the notification.
        if (data.consumeNewFlag()) {
            val index = this.data.indexOf(data)
            if (index >= 0) {
                // A non-empty payload makes RecyclerView rebind through the three-argument convert
                // instead of the full one.
                notifyItemChanged(index, false)
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: FunctionBean) {
        // SECOND rows get no data binding here.
        if (item.itemType == ItemTypeDef.FIRST) {
            bindItem(holder, item)
        }
    }

    override fun convert(holder: BaseViewHolder, item: FunctionBean, payloads: List<Any>) {
        super.convert(holder, item, payloads)
        if (item.itemType == ItemTypeDef.FIRST) {
            // The payload rebind only flips the badge's visibility; the tag image set in bindItem
            // stays as it was.
            holder.setGone(R.id.tag, !item.isNew)
        }
    }

    private fun bindItem(holder: BaseViewHolder, item: FunctionBean) {
        // Ids with no title, such as NONE or 11 to 15, give 0. In that case the title is set to an
        // empty string instead of passing 0 as a string resource.
        val titleRes = getTitleRes(item.functionKey)
        if (titleRes != 0) {
            holder.setText(R.id.name, titleRes)
        } else {
            holder.setText(R.id.name, "")
        }
        holder.setImageResource(R.id.image, getIconRes(item.functionKey))
        if (item.isNew) {
            // tagKey holds the drawable chosen by getTagIcon when the bean was created. It is
            // applied only for new items, and the visibility line after it runs in both cases.
            holder.setImageResource(R.id.tag, item.tagKey)
        }
        holder.setGone(R.id.tag, !item.isNew)
    }


    @Retention(AnnotationRetention.SOURCE)
    @IntDef
    annotation class FunctionIdDef {
        companion object {
            const val NONE = -1

            const val BEAUTIFY_BODY = 0
            const val WHITE_BLACK = 1

            const val FIX_RESOLUTION = 2
            const val BEAUTY_CAMERA = 3

            const val VIDEO_ERASER = 4
            const val AI_PAINTING = 5

            const val HAIRSTYLE = 7

            const val ONE_CLICK_MATTING = 8
            const val SHL = 9

            const val LIQUEFACTION = 10


            const val ID_11 = 11


            const val ID_12 = 12
            const val ID_13 = 13
            const val ID_14 = 14
            const val ID_15 = 15
        }

    }

    @Retention(AnnotationRetention.SOURCE)
    @IntDef
    annotation class ItemTypeDef {
        companion object {
            const val FIRST = 0
            const val SECOND = 1
        }
    }

    companion object {

        /**
         * Every mapped id resolves to a drawable in the commont module; any other id returns 0.
         */
        private fun getIconRes(@FunctionIdDef functionId: Int): Int = when (functionId) {
            FunctionIdDef.BEAUTIFY_BODY -> com.ralbenex.commont.R.drawable.ic_icon_beautify_body
            FunctionIdDef.WHITE_BLACK -> com.ralbenex.commont.R.drawable.ic_icon_white_black
            FunctionIdDef.FIX_RESOLUTION -> com.ralbenex.commont.R.drawable.ic_icon_fix_resolution
            FunctionIdDef.BEAUTY_CAMERA -> com.ralbenex.commont.R.drawable.ic_icon_beauty_camera

            FunctionIdDef.VIDEO_ERASER -> com.ralbenex.commont.R.drawable.ic_icon_video_eraser
            FunctionIdDef.AI_PAINTING -> com.ralbenex.commont.R.drawable.ic_icon_ai_painting
            FunctionIdDef.ONE_CLICK_MATTING -> com.ralbenex.commont.R.drawable.ic_icon_one_click_matting

            FunctionIdDef.HAIRSTYLE -> com.ralbenex.commont.R.drawable.ic_icon_hairstyle

            FunctionIdDef.SHL -> com.ralbenex.commont.R.drawable.ic_icon_shl
            FunctionIdDef.LIQUEFACTION -> com.ralbenex.commont.R.drawable.ic_icon_liquefaction

            else -> 0
        }

        /**
         * Titles come from the commont, body and newphotofix resource classes. Unmapped ids return
         * 0, which bindItem turns into an empty title.
         */
        private fun getTitleRes(@FunctionIdDef functionId: Int): Int = when (functionId) {
            FunctionIdDef.BEAUTIFY_BODY -> com.ralbenex.commont.R.string.function_beautify_body
            FunctionIdDef.WHITE_BLACK -> com.ralbenex.commont.R.string.function_photo_white_black
            FunctionIdDef.FIX_RESOLUTION -> com.ralbenex.commont.R.string.function_photo_upgrade_resolution
            FunctionIdDef.BEAUTY_CAMERA -> com.ralbenex.commont.R.string.function_beauty_camera

            FunctionIdDef.VIDEO_ERASER -> com.ralbenex.commont.R.string.function_video_erase
            FunctionIdDef.AI_PAINTING -> com.ralbenex.commont.R.string.function_ai_painting
            FunctionIdDef.ONE_CLICK_MATTING -> com.ralbenex.commont.R.string.function_one_click_cutout

            FunctionIdDef.HAIRSTYLE -> com.ralbenex.body.R.string.beautify_function_title_hair


            FunctionIdDef.SHL -> com.ralbenex.newphotofix.R.string.imagefix_adjust_hsl
            FunctionIdDef.LIQUEFACTION -> com.ralbenex.newphotofix.R.string.imagefix_main_liquify
            else -> 0
        }

        @DrawableRes
        private fun getTagIcon(@FunctionIdDef functionId: Int): Int = when (functionId) {
            FunctionIdDef.HAIRSTYLE,
            FunctionIdDef.LIQUEFACTION,
            -> com.ralbenex.commont.R.drawable.ic_tag_try
            else -> com.ralbenex.commont.R.drawable.ic_tag_new
        }

        /**
         * Returns false for any argument, so every bean built in this companion gets false for
         * that field.
         */
        fun isExpanded(pos: Int): Boolean = false

        fun createAdapter(data: List<Int>? = null): FunctionAdapter {
            // A null list, or one with fewer than six ids, is replaced by the defaults. For
            // example, 5 ids yield the six default functions, while 6 ids yield exactly those 6 in
            // the given order, duplicates included.
            return if (data != null && data.size >= 6) {
                val functions = ArrayList<FunctionBean>(data.size + 1)
                for (id in data) {
                    functions.add(FunctionBean(id, isExpanded(id), getTagIcon(id)))
                }
                FunctionAdapter(functions)
            } else FunctionAdapter(defaultFunctions())
        }

        private fun defaultFunctions(): MutableList<FunctionBean> {
            return defaultFunctionIds().mapTo(ArrayList()) { FunctionBean(it, isExpanded(it), getTagIcon(it)) }
        }

        /**
         * The array order is the display order of the default list. It has six ids, the same as
         * the minimum createAdapter accepts for a caller's list.
         */
        fun defaultFunctionIds(): IntArray = intArrayOf(
            FunctionIdDef.HAIRSTYLE,
            FunctionIdDef.ONE_CLICK_MATTING,
            FunctionIdDef.SHL,
            FunctionIdDef.LIQUEFACTION,
            FunctionIdDef.BEAUTIFY_BODY,
            FunctionIdDef.VIDEO_ERASER,
        )
    }
}
