package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralbenex.commont.adapter.SelectAdapter
import com.ralbenex.commont.widget.SuperTextView
import com.ralbenex.photoeraser.R

/**
 * Binds the eraser's tool entries in the navigation list, one binder per view type: type 1 uses
 * the landscape row, every other type the default one. Rows show the tool's name and icon and a
 * tag for an unseen payload (or the VIP tag for an active tool), as ControllerAdapter does.
 */
class ToolViewHolderBinder(private val viewType: Int) : ItemBinder<PhotoEraserController, BaseViewHolder> {

    override fun createViewHolder(
        adapter: BaseQuickAdapter<PhotoEraserController, BaseViewHolder>?,
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder {
        val layout = if (this.viewType == 1) {
            R.layout.item_photo_eraser_controller_landscape
        } else {
            R.layout.item_photo_eraser_controller
        }
        return BaseViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun convert(
        adapter: BaseQuickAdapter<PhotoEraserController, BaseViewHolder>?,
        holder: BaseViewHolder,
        item: PhotoEraserController
    ) {
        val itemView = holder.getView<SuperTextView>(R.id.item_view)
        itemView.setText(item.textRes)
        itemView.setTopDrawable(item.iconRes)
        itemView.isSelected = (adapter as? SelectAdapter<*, *>)?.isItemSelected(holder) == true

        val tag = holder.getView<ImageView>(R.id.tag)
        if (item.hasPendingPayload) {
            tag.visibility = View.VISIBLE
            tag.setImageDrawable(item.drawable.value)
        } else if (item.active) {
            tag.visibility = View.VISIBLE
            tag.setImageResource(com.ralbenex.commont.R.drawable.icon_tag_vip)
        } else {
            tag.visibility = View.GONE
        }

        // Only type 0 anchors its merge tip on the row; onViewRecycled lets go of it again.
        if (item.type == 0) {
            item.bindAnchorView(holder.itemView)
        }
    }

    override fun onViewRecycled(adapter: BaseQuickAdapter<PhotoEraserController, BaseViewHolder>?, holder: BaseViewHolder) {
        val item = adapter?.getItemOrNull(holder.bindingAdapterPosition) ?: return
        if (item.type == 0) {
            item.resetAnchor()
        }
    }

    /** A click clears the tool's badge and tip; the row is rebound when one was pending. */
    override fun handleClick(item: PhotoEraserController, view: View, refresh: () -> Unit): Boolean {
        if (item.dismissPending()) {
            refresh()
        }
        return false
    }
}
