/*
 * Shows skin-beauty effects as a selectable list. Each row holds a parameter object, a VIP tag and
 * a red dot for new features. The companion's createAdapter builds one bean per stored skin item
 * and uses the mapped id both as the parameter type and as the red-dot key suffix. Clicking a
 * dotted row clears the dot in the bean and in AiConfig under that same key. Selection changes
 * call notifyItemChanged with a payload, so rows are rebound by the partial convert.
 */
package com.ralbenex.bodybeautify.controller.skin

import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.ralbenex.body.R
import com.ralbenex.body.databinding.ItemSkinBinding
import com.ralbenex.commont.adapter.SelectAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import unnamed.AiConfig
import unnamed.AppLogger
import unnamed.BeautyEffectMapper
import unnamed.BeautyParamStore
import unnamed.ListItemData
import unnamed.SingleParameterData

class FuEffectAdapter(
    private val skinKey: String,
    list: List<FuEffectBean>? = null
) : SelectAdapter<FuEffectAdapter.FuEffectBean, BaseDataBindingHolder<ItemSkinBinding>>(R.layout.item_skin, list) {
    
    companion object {
        const val TYPE_SKIN = "skin"

        private fun clearRedDot(skinKey: String, dataType: Int) {
            val key = buildKey(skinKey, dataType)
            // This runs before the isEnabled check, so disabled logging never skips clearing the
            // stored flag.
            AiConfig.clearNewFunction(key)
            // Log with the current logger settings and restore the previous ones afterwards
            val level = AppLogger.config.level
            val stackOffset = AppLogger.config.stackOffset
            if (!AppLogger.config.isEnabled) {
                return
            }
            val previousLevel: Int
            val previousOffset: Int
            synchronized(AppLogger.config) {
                previousLevel = AppLogger.config.level
                previousOffset = AppLogger.config.stackOffset
            }
            AppLogger.config.level = level
            AppLogger.config.stackOffset = stackOffset
            try {
                AppLogger.log("clearRedDot-----> $key")
            } finally {
                synchronized(AppLogger.config) {
                    // The saved settings are restored only if level and stackOffset still hold
                    // what this call set, so a change made by another caller in the meantime is
                    // not overwritten.
                    if (AppLogger.config.level == level && AppLogger.config.stackOffset == stackOffset) {
                        AppLogger.config.level = previousLevel
                        AppLogger.config.stackOffset = previousOffset
                    }
                }
            }
        }

        /**
         * Each item's key is mapped once for the log and again for the id that becomes the
         * parameter type and the red-dot check.
         */
        fun createAdapter(): FuEffectAdapter {
            val items = BeautyParamStore.skinBeautyList().map { item ->
                // Log with the current logger settings and restore the previous ones afterwards
                val level = AppLogger.config.level
                val stackOffset = AppLogger.config.stackOffset
                if (AppLogger.config.isEnabled) {
                    val previousLevel: Int
                    val previousOffset: Int
                    synchronized(AppLogger.config) {
                        previousLevel = AppLogger.config.level
                        previousOffset = AppLogger.config.stackOffset
                    }
                    AppLogger.config.level = level
                    AppLogger.config.stackOffset = stackOffset
                    try {
                        AppLogger.log(item.key, BeautyEffectMapper.INSTANCE.keyToId(item.key))
                    } finally {
                        synchronized(AppLogger.config) {
                            if (AppLogger.config.level == level && AppLogger.config.stackOffset == stackOffset) {
                                AppLogger.config.level = previousLevel
                                AppLogger.config.stackOffset = previousOffset
                            }
                        }
                    }
                }
                val viewId = BeautyEffectMapper.INSTANCE.keyToId(item.key)
                FuEffectBean(
                    item.nameId,
                    item.imageId,
                    SingleParameterData(viewId),
                    item.isNeedVip,
                    true,
                    hasRedDot(TYPE_SKIN, viewId)
                )
            }
            return FuEffectAdapter(TYPE_SKIN, items)
        }

        fun buildKey(skinKey: String, dataType: Int): String {
            // For example, buildKey("skin", 35) gives "skin_35", the key that both hasRedDot and
            // clearRedDot pass to AiConfig.
            return "$skinKey" + "_$dataType"
        }

        // Only this effect type shows a red dot
        fun isRedDotType(dataType: Int): Boolean {
            return dataType == 35
        }

        fun hasRedDot(skinKey: String, dataType: Int): Boolean {
            // Types other than 35 return false without consulting AiConfig, so only that type can
            // ever show a dot.
            if (!isRedDotType(dataType)) {
                return false
            }

            val key = buildKey(skinKey, dataType)
            return AiConfig.isNewFunction(key)
        }
    }

    init {
        // The first row starts selected.
        selectPosition(0)
    }
    /**
     * Every row is handled the same way. A changed parameter is reset first, and a type-2
     * parameter is then set to 0.5, after any reset so the reset cannot undo it. Each row is then
     * rebound with its current selection state and isFirst is set back to true.
     */
    fun refreshAll() {
        for ((index, item) in this.data.withIndex()) {
            val isSelected = index == selectedPosition


            if (!item.data.hasChange()) {
                if (item.data.getType() == 2) {
                    item.data.setLevel(0.5f)
                }

                onSelectChanged(index, isSelected)
            } else {

                item.data.resetLevel()

                if (item.data.getType() == 2) {
                    item.data.setLevel(0.5f)
                }

                onSelectChanged(index, isSelected)
            }
            item.isFirst = true
        }

    }
    override fun convert(holder: BaseDataBindingHolder<ItemSkinBinding>, item: FuEffectBean) {
        holder.dataBinding?.run {
            superTextView.isSelected = isItemSelected(holder)
            superTextView.setText(item.nameId)
            superTextView.setTopDrawable(item.imageId)
            pointView.isSelected = isItemSelected(holder)
            // INVISIBLE rather than GONE keeps the dot's space, so the row layout does not shift
            // when a parameter changes.
            pointView.visibility = if (item.data.noChange()) View.INVISIBLE else View.VISIBLE
            tagImage.visibility = if (item.needVip) View.VISIBLE else View.GONE
            redPointView.visibility = if (item.showRedDot) View.VISIBLE else View.GONE
        }
    }

    /**
     * Payload rebinds refresh only selection, the change dot and the red dot; text, icon and VIP
     * tag keep what the full convert bound.
     */
    override fun convert(holder: BaseDataBindingHolder<ItemSkinBinding>, item: FuEffectBean, payloads: List<Any>) {
        holder.dataBinding?.run {
            superTextView.isSelected = isItemSelected(holder)
            pointView.isSelected = isItemSelected(holder)
            pointView.visibility = if (item.data.noChange()) View.INVISIBLE else View.VISIBLE
            redPointView.visibility = if (item.showRedDot) View.VISIBLE else View.GONE
        }
    }

    fun refreshSelected() {
        onSelectChanged(selectedPosition, true)
    }

    override fun setOnItemClick(view: View, position: Int) {
        val item = getItemOrNull(position) ?: return
        // The bean flag hides the dot on later binds, while clearRedDot clears the stored flag;
        // both happen before the base click handling. getType() here equals the mapped id from
        // createAdapter, so the key matches the one hasRedDot read.
        if (item.showRedDot) {
            item.showRedDot = false
            clearRedDot(skinKey, item.data.getType())
        }
        super.setOnItemClick(view, position)
    }

    override fun onSelectChanged(position: Int, selected: Boolean) {
        // The Boolean payload routes the rebind to the payload overload of convert instead of a
        // full bind.
        notifyItemChanged(position, selected)
    }

    data class FuEffectBean(
        @StringRes
        var nameId: Int,
        @DrawableRes
        var imageId: Int,
        override val data: SingleParameterData,
        var needVip: Boolean = false,
        var isFirst: Boolean = true,
        var showRedDot: Boolean = false,
    ) : ListItemData {
        override fun nameRes(): Int {
            return nameId
        }

        override fun iconRes(): Int {
            return imageId
        }

        override fun hasRedDot(): Boolean {
            return showRedDot
        }

        override fun isVip(): Boolean {
            return needVip
        }

        override val dataType: Int
            get() = data.getType()

        /**
         * This is true only for a VIP effect whose parameter has changed; needVip = true with an
         * unchanged parameter gives false.
         */
        val isVipLocked: Boolean
            get() = needVip && data.hasChange()
    }
}
