/*
 * Shows a selectable row of color swatches, where each item is a color int read from a resource
 * array and painted as the card background. The selected swatch gets a 3dp stroke and a visible
 * tag view. A full bind paints the color and the selection state. A selection change calls the
 * payload bind, which refreshes only the selection state and leaves the background alone.
 */
package com.ralbenex.bodybeautify.controller.whitenfix

import android.content.Context
import android.view.View
import com.ralbenex.body.R
import com.ralbenex.commont.adapter.SelectAdapter
import com.ralbenex.commont.widget.card.CardConstraintLayout
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import unnamed.DisplayUtils

class ColorAdapter(
    list: MutableList<Int>?
) : SelectAdapter<Int, BaseViewHolder>(R.layout.item_whiten_fix, list) {

    init {
        // The first color starts out selected.
        selectPosition(0)
    }

    override fun convert(holder: BaseViewHolder, item: Int) {
        // If the item root is not a CardConstraintLayout, nothing is bound.
        val card = holder.itemView as? CardConstraintLayout ?: return
        val isLatest = isItemSelected(holder)
        updateSelection(card, isLatest)
        card.setBackgroundColor(item)
    }

    /**
     * The payload contents are ignored, and the selection is read again from the adapter.
     */
    override fun convert(holder: BaseViewHolder, item: Int, payloads: List<Any>) {
        val card = holder.itemView as? CardConstraintLayout ?: return
        val latest = isItemSelected(holder)
        updateSelection(card, latest)
    }

    private fun updateSelection(card: CardConstraintLayout, isLatest: Boolean) {
        if (isLatest) {
            card.setStrokeWidth(DisplayUtils.dpToPxDefault(3f))
            card.findViewById<View>(R.id.tag).visibility = View.VISIBLE
        } else {
            card.setStrokeWidth(0f)
            card.findViewById<View>(R.id.tag).visibility = View.GONE
        }
    }

    /**
     * The boolean is passed as a non-empty payload, so the item takes the partial rebind path
     * instead of a full convert.
     */
    override fun onSelectChanged(position: Int, isLd: Boolean) {
        notifyItemChanged(position, isLd)
    }

    companion object Factory {
        fun create(context: Context): ColorAdapter {
            val colors = context.resources.getIntArray(R.array.whiten_fix_color_list)
            // Swatches appear in the order the resource array lists them.
            return ColorAdapter(colors.toMutableList())
        }
    }
}
