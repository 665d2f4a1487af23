/*
 * Provides the same aspect-ratio picker, but its list starts with the entries from
 * PhotoEditMenu.createEditItems ahead of the ratio items. Items whose type is -1 are never chosen
 * as the default selection, and tapping them skips the toggle and selection path. Selection
 * changes post a Boolean payload and toggles post an Int payload, and the partial convert redraws
 * label and icon only for the Int. After a handled tap, onItemSelected also scrolls the tapped row
 * toward the start of the list. Both init and updateFlipState use the same rule to find the
 * default position.
 */
package com.ralbenex.commont.render.crop

import android.view.View
import com.ralbenex.commont.R
import com.ralbenex.commont.adapter.SelectAdapter
import com.ralbenex.commont.widget.SuperTextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import unnamed.CropRatio
import unnamed.FreeCropItem
import unnamed.PhotoEditMenu
import unnamed.ResourceItem
import unnamed.SmoothScrollHelper
import unnamed.ToggleDrawable

class CropAdapter(
    list: List<CropRatio>
) : SelectAdapter<CropRatio, BaseViewHolder>(
    R.layout.item_photo_eraser_aspec_ratio, list
) {

    init {
        // Select the first item whose type is not -1
        val first = list.firstOrNull {
            it.type != -1
        }


        // Falls back to 0 for an empty list or when every item has type -1. Example: if the first
        // two items have type -1 and the third does not, index is 2.
        val index = if (first != null) {
            list.indexOf(first)
        } else {
            0
        }

        selectPosition(index)
    }


    /**
     * Returns whether the item changed; on a change it posts the position as an Int payload, whose
     * type alone makes the partial convert redraw label and icon.
     */
    private fun toggleItem(position: Int): Boolean {
        val item = getItem(position)
        if (item.toggle()) {
            notifyItemChanged(position, position)
            return true
        }
        return false
    }

    /**
     * Full bind for first display and payload-free updates; label and drawable come from the item,
     * so a toggled item shows its current orientation.
     */
    override fun convert(holder: BaseViewHolder, item: CropRatio) {
        val textView = holder.getView<SuperTextView>(R.id.aspect_ratio_item)
        textView.setText(item.label(context))
        textView.setTopDrawable(item.getDrawable(textView.context))
        textView.isSelected = isItemSelected(holder)
    }

    /**
     * Partial rebind. Selection is always synced, but label and drawable are rebound only for an
     * Int payload. The Boolean payload from onSelectChanged only syncs selection.
     */
    override fun convert(holder: BaseViewHolder, item: CropRatio, payloads: List<Any>) {
        val textView = holder.getView<SuperTextView>(R.id.aspect_ratio_item)
        if (textView.isSelected != isItemSelected(holder)) {
            textView.isSelected = isItemSelected(holder)
        }

        // An Int payload means the item's label and drawable changed
        payloads.findLast { it is Int } ?: return
        textView.setText(item.label(context))
        textView.setTopDrawable(item.getDrawable(textView.context))
    }

    /**
     * Null for an out-of-range position, through getItemOrNull, rather than an exception.
     */
    fun getRatio(position: Int): Float? {
        return getItemOrNull(position)?.ratio
    }

    /**
     * The reset repeats the init rule, so the selection lands on the first item whose type is not
     * -1 and skips any leading -1 entries; with none it uses 0.
     */
    fun updateFlipState(flip: Boolean) {
        val first = data.firstOrNull {
            it.type != -1
        }
        selectPosition(if (first != null) data.indexOf(first) else 0)

        // Only ToggleDrawable items whose setUseAlternate reports a change are redrawn, with no
        // payload, so the full convert reloads label and drawable.
        data.forEachIndexed { index, item ->
            if (item is ToggleDrawable && item.setUseAlternate(flip)) {
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Items with type -1 go to onItemSelected and return, so super.setOnItemClick is never reached
     * for them. For other items, a tap on the selected position tries a toggle: no change drops
     * the tap, while a change calls onItemSelected and then falls through to super.
     */
    override fun setOnItemClick(view: View, position: Int) {
        val item = getItem(position)

        if (item.type == -1) {
            onItemSelected(view, position)
            return
        }

        if (position == selectedPosition) {
            if (toggleItem(position)) {
                onItemSelected(view, position)
            } else {
                return
            }
        }
        super.setOnItemClick(view, position)
    }

    companion object {

        fun create(): CropAdapter {
            val list = ArrayList<CropRatio>()
            // Edit menu entries come first, so every ratio item's position is shifted by their
            // count; the searches for the first item whose type is not -1 in init and
            // updateFlipState rely on this.
            list.addAll(PhotoEditMenu.createEditItems())
            list.add(FreeCropItem())
            list.add(CropRatio(1f, 1f, R.drawable.ic_pe_crop_1_1))
            list.add(
                ToggleDrawable(
                    CropRatio(3f, 4f, R.drawable.ic_pe_crop_3_4),
                    CropRatio(4f, 3f, R.drawable.ic_pe_crop_4_3)
                )
            )
            list.add(
                ToggleDrawable(
                    CropRatio(2f, 3f, R.drawable.ic_pe_crop_2_3),
                    CropRatio(3f, 2f, R.drawable.ic_pe_crop_3_2)
                )
            )
            list.add(
                ToggleDrawable(
                    CropRatio(9f, 16f, R.drawable.ic_pe_crop_9_16),
                    CropRatio(16f, 9f, R.drawable.ic_pe_crop_16_9)
                )
            )
            list.add(
                ToggleDrawable(
                    CropRatio(4f, 5f, R.drawable.ic_pe_crop_4_5),
                    CropRatio(5f, 4f, R.drawable.ic_pe_crop_5_4)
                )
            )
            list.add(
                ToggleDrawable(
                    CropRatio(5f, 7f, R.drawable.ic_pe_crop_5_7),
                    CropRatio(7f, 5f, R.drawable.ic_pe_crop_7_5)
                )
            )
            list.add(ResourceItem(24f, 24f, R.drawable.ic_pe_crop_instagram_1_1))
            list.add(
                ResourceItem(
                    20f, 24f, R.drawable.ic_pe_crop_instagram_20_24,
                    R.string.label_photo_portrait
                )
            )
            list.add(
                ResourceItem(
                    18f, 32f, R.drawable.ic_pe_crop_instagram_18_32,
                    R.string.label_photo_snapshot
                )
            )
            list.add(
                ResourceItem(
                    27f, 14.15f, R.drawable.ic_pe_crop_facebook_2700_1415,
                    R.string.label_photo_release
                )
            )
            list.add(
                ResourceItem(
                    31f, 15.6f, R.drawable.ic_pe_crop_facebook_310_156,
                    R.string.label_photo_cover
                )
            )
            list.add(
                ResourceItem(
                    20f, 30f, R.drawable.ic_pe_crop_pinterest_20_30,
                    R.string.label_photo_release
                )
            )
            list.add(
                ResourceItem(
                    31f, 12.8f, R.drawable.ic_pe_crop_twitter_310_128,
                    R.string.label_photo_release
                )
            )
            list.add(
                ResourceItem(
                    36f, 12f, R.drawable.ic_pe_crop_twitter_36_12,
                    R.string.label_photo_header
                )
            )
            list.add(
                ResourceItem(
                    32f, 18f, R.drawable.ic_pe_crop_youtube_32_18, text = "YouTube"
                )
            )
            return CropAdapter(list)
        }
    }

    /**
     * Posts the selection flag as a Boolean payload, so the partial convert only syncs isSelected.
     */
    override fun onSelectChanged(position: Int, flag: Boolean) {
        notifyItemChanged(position, flag)
    }

    /**
     * Runs the base handling, then scrolls the row at this position toward the start of the list.
     */
    override fun onItemSelected(view: View, position: Int) {
        super.onItemSelected(view, position)
        // Any exception raised while scrolling is discarded, so a failed scroll cannot interrupt
        // the click handling that calls this method.
        runCatching {
            SmoothScrollHelper.smoothScrollViewToStart(recyclerView, position)
        }
    }
}
