/*
 * Binds BodyTagController items into a BaseQuickAdapter list for one view type fixed at
 * construction. createViewHolder inflates a portrait or landscape layout, and convert fills the
 * text, icon and tag views. The click and long-click handlers follow one pattern: a fast repeat is
 * consumed, and otherwise the result of dismissIfPending decides whether a refresh runs. The
 * binder's own viewType sets the row width and span size, while item.type triggers the reset and
 * the anchor binding.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ralbenex.body.R
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.widget.SuperTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.util.Objects

class BeautifyControlBinder(private val viewType : Int) : ItemBinder<BodyTagController, BaseViewHolder> {
    companion object {
        const val TYPE_PORTRAIT = 0
        const val TYPE_LANDSCAPE = 1
        const val TYPE_FULL_WIDTH = 2
    }
    fun onItemChildLongClick(
        adapter: BaseQuickAdapter<BodyTagController, BaseViewHolder>?,
        view: View,
        position: Int
    ): Boolean {
        val beautifyConfig = adapter?.getItemOrNull(position) ?: return false

        // A fast repeat returns true, so the long click counts as consumed and the item is left
        // unchanged.
        if (BaseActivity.isFastClick()){
            return true
        }

        // Only a true result redraws this row; either way the method returns false, so the long
        // click is not consumed.
        if(beautifyConfig.dismissIfPending()){
            adapter.notifyItemChanged(position)
        }

        return false
    }

    fun onViewAttached(
        adapter: BaseQuickAdapter<BodyTagController, BaseViewHolder>?,
        holder: BaseViewHolder
    ) {
        // Exits when the adapter is null or the position holds no item.
        val item = adapter?.getItemOrNull(holder.absoluteAdapterPosition) ?: return
        if (item.type == TYPE_FULL_WIDTH) {
            item.reset()
        }
    }

    override fun createViewHolder(
        adapter: BaseQuickAdapter<BodyTagController, BaseViewHolder>?,
        group: ViewGroup,
        i: Int
    ): BaseViewHolder {
        // The layout follows the argument i: TYPE_LANDSCAPE (1) picks the landscape layout, and
        // any other value picks the default one.
        val itemView = when (i) {
            TYPE_LANDSCAPE -> R.layout.item_body_beautify_ctl_landscape
            else -> R.layout.item_body_beautify_ctl
        }.let {
            LayoutInflater.from(group.context).inflate(it, group, false)
        }

        // This check uses the binder's viewType, not i; the null-safe call skips views that have
        // no layout params.
        if (getType() == TYPE_FULL_WIDTH) {
            itemView.layoutParams?.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }

        return BaseViewHolder(Objects.requireNonNull(itemView))
    }

    fun getType(): Int {
        return viewType
    }
    /**
     * A viewType of 3 gives span 1; every other value, including all three constants, gives 2.
     */
    fun getSpanSize(adapter: BaseQuickAdapter<BodyTagController, BaseViewHolder>?, i: Int) = if (getType() == 3) {
        1
    } else {
        2
    }



    /**
     * Returns true only for a fast repeat; function runs only when dismissIfPending returns true.
     */
    fun handleClickAction(item: BodyTagController, function: () -> Unit) : Boolean{
        if (BaseActivity.isFastClick()){
            return true
        }

        if (item.dismissIfPending()){
            function()
        }

        return false
    }

    override fun handleClick(
        item: BodyTagController,
        view: View,
        function: () -> Unit
    ): Boolean {
        return handleClickAction(item, function)
    }

    override fun convert(
        adapter: BaseQuickAdapter<BodyTagController, BaseViewHolder>?,
        holder: BaseViewHolder,
        item: BodyTagController
    ) {
        holder.getView<SuperTextView>(R.id.item).apply {
            setText(item.textRes)
            setTopDrawable(item.iconRes)
            setSelected(false)

        }

        item.bindIcon(holder.getView<ImageView>(R.id.tag))

        if (item.type == TYPE_FULL_WIDTH) {
            item.bindAnchorView(holder.itemView)
        }
    }
}
