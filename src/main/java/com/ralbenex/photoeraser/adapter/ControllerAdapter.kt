/*
 * A RecyclerView adapter that lists PhotoEraserController items and tracks which one is selected
 * through SelectAdapter. While attached to a RecyclerView, it registers as an AdaptiveUiListener
 * with the owner found in that view tree, and it unregisters on detach. When that owner reports
 * index 1, every row switches to the landscape layout. convert binds each row's text, icon,
 * selected flag and tag badge. Type 0 items are given their row view as an anchor, and the anchor
 * is reset when the row is recycled.
 */
package com.ralbenex.photoeraser.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ralbenex.commont.adapter.SelectAdapter
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.widget.SuperTextView
import com.ralbenex.photoeraser.R
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import unnamed.AdaptiveUiListener
import unnamed.BaseBindingFragment
import unnamed.EraserToolListAdapter
import unnamed.PhotoEraserController
import unnamed.ViewTreeUtils

class ControllerAdapter(list: List<PhotoEraserController>?) :
    SelectAdapter<PhotoEraserController, BaseViewHolder>(
        R.layout.item_photo_eraser_controller, list
    ), AdaptiveUiListener {


    companion object {
        private const val type_landscape = 1

        /**
         * Builds the adapter from the tool list's items for the given orientation.
         */
        fun create(toolList: EraserToolListAdapter, isLandscape: Boolean): ControllerAdapter {
            return ControllerAdapter(toolList.getItems(isLandscape))
        }
    }

    /**
     * The last index reported by the owner; getDefItemViewType reads it to choose the layout.
     */
    private var selectIndex = 0

    override fun onAdaptiveUiValuesChanged(index: Int) {
        // Ignores -1 and repeated values. A real change refreshes every row, because each row's
        // view type depends on this index.
        if (selectIndex != index && index != -1) {
            selectIndex = index
            notifyDataSetChanged()
        }
    }


    override fun convert(helper: BaseViewHolder, item: PhotoEraserController) {
        val itemView = helper.getView<SuperTextView>(R.id.item_view)
        itemView.setText(item.textRes)
        itemView.setTopDrawable(item.iconRes)
        itemView.setSelected(isItemSelected(helper))

        val tag = helper.getView<ImageView>(R.id.tag)
        // A pending payload takes priority and shows its own drawable. Only without one does an
        // active item get the VIP icon, and otherwise the tag is hidden.
        if (item.hasPendingPayload) {
            tag.visibility = View.VISIBLE
            tag.setImageDrawable(item.drawable.value)
        } else if (item.active) {
            tag.visibility = View.VISIBLE
            tag.setImageResource(com.ralbenex.commont.R.drawable.icon_tag_vip)
        } else {
            tag.visibility = View.GONE
        }

        // Only type 0 items receive the row view as their anchor, and only they have it reset in
        // onViewRecycled.
        if (item.type == 0) {
            val view = helper.itemView
            item.bindAnchorView(view)
        }
    }


    fun getSelectedController(): BaseBindingFragment<*>? {
        return getSelectedItem()?.getController()
    }

    fun getControllerAt(position: Int): BaseBindingFragment<*>? {
        return getItemOrNull(position)?.getController()
    }

    override fun onViewRecycled(holder: BaseViewHolder) {
        super.onViewRecycled(holder)
        val item = getItemOrNull(holder.adapterPosition)
        // The null check covers a holder whose position no longer maps to an item, so nothing is
        // reset then.
        if (item != null && item.type == 0) {
            item.resetAnchor()
        }
    }


    override fun getDefItemViewType(position: Int): Int {
        // For example, after the owner reports 1, every position returns type_landscape and is
        // inflated from the landscape layout in onCreateDefViewHolder.
        if (selectIndex == 1) {
            return type_landscape
        }
        return 0
    }

    override fun onAttachedToRecyclerView(rv: RecyclerView) {
        super.onAttachedToRecyclerView(rv)
        ViewTreeUtils.findOwner(rv)?.addValueListener(this)
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        recyclerView
        if (viewType == type_landscape) {
            return createBaseViewHolder(parent, R.layout.item_photo_eraser_controller_landscape)
        }
        return super.onCreateDefViewHolder(parent, viewType)
    }

    override fun onDetachedFromRecyclerView(rv: RecyclerView) {
        super.onDetachedFromRecyclerView(rv)
        ViewTreeUtils.findOwner(rv)?.removeValueListener(this)

    }

    override fun isSelectionEnabled(): Boolean {
        // Selection is refused while BaseActivity reports a fast repeated click.
        return !BaseActivity.isFastClick()
    }

    override fun setOnItemClick(view: View, position: Int) {
        val item = getItem(position)
        // If clearing the pending state changed the item, the row is redrawn so its tag updates
        // before the base class handles the click.
        if (item.dismissPending()) {
            notifyItemChanged(position)
        }
        super.setOnItemClick(view, position)
    }
}
