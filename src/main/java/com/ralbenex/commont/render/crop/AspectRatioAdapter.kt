/*
 * Shows crop aspect-ratio choices in a selectable list and keeps each row's selected state, label
 * and icon in step with its item. Changes are reported through notifyItemChanged with two kinds of
 * payload. A Boolean from onSelectChanged only refreshes selection. An Int from toggleItem also
 * redraws the label and icon. Tapping the already selected item tries to toggle it between its two
 * orientations instead of reselecting it. create builds the fixed catalogue with the free-crop
 * item at index 0, which both the constructor and updateFlipState select.
 */
package com.ralbenex.commont.render.crop

import android.view.View
import com.ralbenex.commont.R
import com.ralbenex.commont.adapter.SelectAdapter
import com.ralbenex.commont.widget.SuperTextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import unnamed.CropRatio
import unnamed.FreeCropItem
import unnamed.ResourceItem
import unnamed.ToggleDrawable

class AspectRatioAdapter(
    list: List<CropRatio>
) : SelectAdapter<CropRatio, BaseViewHolder>(
    R.layout.item_photo_eraser_aspec_ratio, list
) {

    init {
        // Start with position 0 selected; in the list built by create that is the free-crop item.
        selectPosition(0)
    }

    /**
     * Full bind, used on first display and for payload-free notifyItemChanged calls such as those
     * in updateFlipState; label and drawable are read from the item, so a toggled item shows its
     * current orientation.
     */
    override fun convert(holder: BaseViewHolder, item: CropRatio) {
        val textView = holder.getView<SuperTextView>(R.id.aspect_ratio_item)
        textView.setText(item.label(context))
        textView.setTopDrawable(item.getDrawable(textView.context))
        textView.isSelected = isItemSelected(holder)
    }

    /**
     * Partial rebind. Selection is always synced, but label and drawable are rebound only when an
     * Int payload is present, as toggleItem sends. The Boolean payload from onSelectChanged only
     * syncs selection.
     */
    override fun convert(holder: BaseViewHolder, item: CropRatio, payloads: List<Any>) {
        val textView = holder.getView<SuperTextView>(R.id.aspect_ratio_item)
        // Compare first so a row whose state already matches is not reassigned.
        if (textView.isSelected != isItemSelected(holder)) {
            textView.isSelected = isItemSelected(holder)
        }

        // An Int payload means the item's label and drawable changed
        payloads.findLast { it is Int } ?: return
        textView.setText(item.label(context))
        textView.setTopDrawable(item.getDrawable(textView.context))
    }

    /**
     * Uses getItemOrNull, so an out-of-range position gives null instead of throwing; the value is
     * whatever ratio the item reports.
     */
    fun getRatio(position: Int): Float? {
        return getItemOrNull(position)?.ratio
    }

    /**
     * Resets selection to position 0, then asks each ToggleDrawable to use or drop its alternate;
     * only items whose setUseAlternate returns true are redrawn, with no payload, so the full
     * convert runs, and other item types are left alone.
     */
    fun updateFlipState(flip: Boolean) {
        selectPosition(0)
        data.forEachIndexed { index, item ->
            if (item is ToggleDrawable && item.setUseAlternate(flip)) {
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Returns whether the item actually changed. On a change it posts its own position as the
     * payload; the value is never read, and only its Int type tells the partial convert to redraw
     * label and icon.
     */
    fun toggleItem(position: Int): Boolean {
        val item = getItem(position)
        if (item.toggle()) {
            notifyItemChanged(position, position)
            return true
        }
        return false
    }

    /**
     * A tap on the selected position is treated as a toggle: if toggleItem reports no change the
     * tap is dropped and super never runs; if it changed, the click listener is called here and
     * then super.setOnItemClick runs. Taps on other positions go straight to super.
     */
    override fun setOnItemClick(view: View, position: Int) {
        if (position == selectedPosition) {
            if (!toggleItem(position)) {
                return
            }
            getOnItemClickListener()?.onItemClick(this, view, position)
        }
        super.setOnItemClick(view, position)
    }

    companion object {
        /**
         * Order fixes positions: 0 is free crop, 1 is square, 2 to 6 are pairs that switch between
         * portrait and landscape, and the rest are fixed resource items.
         */
        fun create(): AspectRatioAdapter {
            val list = ArrayList<CropRatio>()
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
            return AspectRatioAdapter(list)
        }
    }

    /**
     * Posts the selection flag as a Boolean payload, so the partial convert only syncs isSelected
     * and skips reloading label and drawable.
     */
    override fun onSelectChanged(position: Int, flag: Boolean) {
        notifyItemChanged(position, flag)
    }
}
