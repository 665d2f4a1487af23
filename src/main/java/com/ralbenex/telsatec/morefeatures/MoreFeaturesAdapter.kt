/*
 * Builds the feature entries for a grid of extra features and binds each one to an item view.
 * buildFeatures keeps a fixed order of type numbers, drops types that depend on the network or
 * face-mosaic checks, and hands each remaining type to createBean, which looks up its image, small
 * image, name, tag drawable and whether a tag is allowed. Each bean decides once, when it is
 * built, whether its tag shows. convert draws that state, and a click clears the tag and rebinds
 * the row only when it was showing.
 */
package com.ralbenex.telsatec.morefeatures

import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.ralbenex.telsatec.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import unnamed.AppFeatures
import unnamed.AiConfig.SettingsStore
import com.ralbenex.commont.R as CommonR

class MoreFeaturesAdapter(
    list: MutableList<MoreFeaturesBean>?
) : BaseQuickAdapter<MoreFeaturesAdapter.MoreFeaturesBean, BaseViewHolder>(
    R.layout.item_more_features,
    list,
) {

    data class MoreFeaturesBean(
        val type: Int,
        @DrawableRes val imageRes: Int,
        @DrawableRes val smallImageRes: Int,
        @StringRes val nameRes: Int,
        var enabledTag: Boolean,
        val tagId: Int = CommonR.drawable.ic_tag_try,
    ) {
        /**
         * The init block below assigns this, so it must stay after this declaration; Kotlin runs
         * initializers and init blocks in source order.
         */
        var tagVisible = false

        /**
         * The tag is hidden explicitly when not visible because holders are reused and may still
         * show a previous row's tag.
         */
        fun bindTag(baseViewHolder: BaseViewHolder, i: Int) {
            if (tagVisible) {
                baseViewHolder.setImageResource(i, tagId)
                baseViewHolder.setVisible(i, true)
            } else {
                baseViewHolder.setVisible(i, false)
            }
        }

        init {
            tagVisible = enabledTag && isTagAvailable()
        }

        /**
         * If SettingsStore cannot be loaded, the tag counts as available, so only enabledTag
         * decides.
         */
        fun isTagAvailable(): Boolean {
            return try {
                SettingsStore.isNewFlagEnabled(type)
            } catch (e: NoClassDefFoundError) {
                true
            }
        }

        /**
         * Returns true at most once per bean, on the first call while the tag shows, which tells
         * the caller the row needs rebinding.
         */
        fun dismissTag(): Boolean {
            if (tagVisible) {
                tagVisible = false
                SettingsStore.markNewFlagShown(type)
                return true
            }
            return false
        }

    }

    companion object {

        /**
         * 创建适配器
         */
        fun createAdapter(): MoreFeaturesAdapter {
            val list = buildFeatures()
            return MoreFeaturesAdapter(list)
        }

        /**
         * Example: with network and face mosaic allowed, all nine types stay, in this order.
         */
        fun buildFeatures(): MutableList<MoreFeaturesBean> {
            // feature types in display order
            var ids = listOf(15, 13, 14, 12, 2, 11, 3, 5, 1)
            if (!AppFeatures.isNetworkAvailable()) {
                ids = ids.filter {
                    it != 5
                            && it != 11
                            && it != 13
                            && it != 15
                }
            }
            // Type 15 also needs isFaceMosaicAllowed. Example: no network gives 14, 12, 2, 3, 1.
            if (!AppFeatures.isFaceMosaicAllowed() && 15 in ids) {
                ids = ids.filter { it != 15 }
            }
            // map keeps the filtered order, so the adapter shows beans in the order of ids.
            return ids.map { id -> createBean(id) }.toMutableList()
        }

        fun createBean(type: Int): MoreFeaturesBean =
            MoreFeaturesBean(
                type = type,
                imageRes = getImageRes(type),
                smallImageRes = getSmallImageRes(type),
                nameRes = getNameRes(type),
                enabledTag = isEnabledTag(type),
                tagId = getTagRes(type),
            )

        /**
         * Unknown types get -1, but every type buildFeatures can emit has an entry here and in the
         * two lookups below.
         */
        @DrawableRes
        fun getImageRes(type: Int): Int = when (type) {
            15 -> R.drawable.ic_func_face_mosaic
            13 -> R.drawable.ic_func_ai_extension
            11 -> R.drawable.ic_func_ai_hair
            1 -> R.drawable.ic_func_photo_white_black
            5 -> R.drawable.ic_func_ai_painting
            12 -> R.drawable.ic_func_puzzle
            14 -> R.drawable.ic_func_image_enlargement
            3 -> R.drawable.ic_func_beauty_camera
            2 -> R.drawable.ic_func_photo_upgrade_resolution
            else -> -1
        }

        @StringRes
        fun getNameRes(type: Int): Int = when (type) {
            15 -> CommonR.string.function_face_mosaic
            13 -> CommonR.string.function_ai_extension
            11 -> CommonR.string.function_ai_hair
            1 -> CommonR.string.function_photo_white_black
            5 -> CommonR.string.function_ai_painting
            12 -> CommonR.string.function_portrait_puzzle
            14 -> CommonR.string.function_image_enlargement
            3 -> CommonR.string.function_beauty_camera
            2 -> CommonR.string.function_photo_upgrade_resolution
            else -> -1
        }

        @DrawableRes
        fun getSmallImageRes(type: Int): Int = when (type) {
            15 -> R.drawable.ic_func_face_mosaic_small
            13 -> R.drawable.ic_func_ai_extension_small
            11 -> R.drawable.ic_func_ai_hair_small
            1 -> R.drawable.ic_func_photo_white_black_small
            5 -> R.drawable.ic_func_ai_painting_small
            12 -> R.drawable.ic_func_puzzle_small
            14 -> R.drawable.ic_func_image_enlargement_small
            3 -> R.drawable.ic_func_beauty_camera_small
            2 -> R.drawable.ic_func_photo_upgrade_resolution_small
            else -> -1
        }

        /**
         * Example: type 14 gets ic_tag_try and type 3 gets ic_tag_new. The bean's tagId default is
         * used only when createBean is bypassed.
         */
        @DrawableRes
        fun getTagRes(type: Int): Int = when (type) {
            2,
            1,
            7,
            12,
            13,
            14,
            -> CommonR.drawable.ic_tag_try

            else -> CommonR.drawable.ic_tag_new
        }

        /**
         * Only types 2 and 14 may show a tag. For every other type enabledTag is false, so
         * tagVisible stays false whatever the settings store says.
         */
        fun isEnabledTag(type: Int): Boolean = when (type) {
            2,
            14,
            -> true

            else -> false
        }
    }

    public override fun convert(holder: BaseViewHolder, item: MoreFeaturesBean) {
        holder.setImageResource(R.id.image, item.imageRes)
        holder.setText(R.id.name, item.nameRes)
        item.bindTag(holder, R.id.tag)
    }

    /**
     * super runs first so the click listener fires before the tag is cleared. notifyItemChanged
     * makes convert run again, and bindTag then hides the tag.
     */
    public override fun setOnItemClick(v: View, position: Int) {
        super.setOnItemClick(v, position)
        if (getItem(position).dismissTag())
            notifyItemChanged(position)
    }
}
