/*
 * Binds album rows for a manager list that has an editing mode and a multi-select mode. Editing
 * reveals delete buttons and spins named rows, and multi-select toggles selection on tap. Changing
 * either mode sends a payload notify over every row, which goes to the payload convert and rebinds
 * only the edit and selection visuals, skipping the thumbnail load. Rows whose album name is empty
 * never show delete, are never selected and never spin. Spin timing comes from pulseCurve through
 * the shared interpolator.
 */
package com.ralbenex.album.manager

import android.view.View
import android.view.animation.Interpolator
import android.view.animation.RotateAnimation
import androidx.recyclerview.widget.DiffUtil
import com.ralbenex.album.R
import com.ralbenex.album.databinding.ItemAlbumsManagerBinding
import com.ralbenex.database.bean.PhotoAlbum
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import java.io.File
import kotlin.math.pow
import unnamed.AlbumValidator
import unnamed.LogUtils2

class AlbumsManagerAdapter :
    BaseQuickAdapter<AlbumsManagerAdapter.AlbumsManagerBean, BaseDataBindingHolder<ItemAlbumsManagerBinding>>(R.layout.item_albums_manager) {


    /**
     * count starts from the album's photo count but can be changed later. isNameEmpty is fixed
     * once, when the bean is built.
     */
    data class AlbumsManagerBean(
        val bean: PhotoAlbum,
        var count: Int = bean.photosCount,
        var thumbFile: File? = null,
        var isSelected: Boolean = false
    ) {
        val isNameEmpty = bean.albumName.isEmpty()

        val displayName: String
            get() = AlbumValidator.getDisplayName(bean)
    }


    companion object {
        private fun pulseCurve(x: Float): Float =
            if (x < 0.6f) {
                // Splits the input into 0.1-wide segments, and each segment traces a parabola from
                // 0 up to 1 at its middle and back to 0. The sign is flipped on even segments. For
                // example, x=0.05 gives posX 0.5, y 1, segment 0, result -1, while x=0.15 gives
                // segment 1, result +1. From 0.6 on the output stays 0, so the last 40% of each
                // cycle is still.
                val posX = (x % 0.1f) * 10f
                val y = -4f * (posX - 0.5f).pow(2) + 1f
                if ((x / 0.1f).toInt() % 2 == 0) -y else y
            } else 0f
    }

    var loading = false

    var multiSelect: Boolean = false
        set(value) {
            if (value != field) {
                field = value
                // Notifies with a payload so rows take the partial convert path instead of a full
                // rebind.
                if (itemCount > 0) notifyItemRangeChanged(0, itemCount, editing)
            }
        }

    var editing: Boolean = false
        set(value) {
            if (value != field) {
                field = value
                // Outside multi-select, switching editing either way drops every selection.
                if (!multiSelect) {
                    selectedItems.forEach { it.isSelected = false }
                    selectedItems.clear()
                }
                if (itemCount > 0) notifyItemRangeChanged(0, itemCount, value)
            }
        }

    /**
     * Holds the beans toggled on, in tap order, kept in step with each bean's isSelected flag.
     */
    private val selectedItems: ArrayList<AlbumsManagerBean> by lazy { arrayListOf() }

    val interpolator: Interpolator by lazy {
        android.view.animation.Interpolator { input -> pulseCurve(input) }
    }

    init {
        addChildClickViewIds(R.id.delete)
        setDiffCallback(AlbumsItemCallback())
    }

    fun createSpinAnimation(): RotateAnimation = LoopRotateAnimation().apply {
        interpolator = this@AlbumsManagerAdapter.interpolator
        duration = 1200
        repeatCount = RotateAnimation.INFINITE
    }

    fun startSpin(view: View) {
        // Skips a view that already runs a rotate animation, so rebinding during editing doesn't
        // restart the spin.
        if (view.animation is RotateAnimation) return
        view.startAnimation(createSpinAnimation())
    }


    fun stopSpin(view: View) {
        view.clearAnimation()
    }

    fun toggleEditing(): Boolean {
        editing = !editing
        return editing
    }

    override fun setOnItemClick(v: View, position: Int) {
        if (multiSelect) {
            val item = getItem(position)
            // Rows with an empty name can't be selected, but the click still reaches super.
            if (!item.isNameEmpty) {
                if (item.isSelected) {
                    item.isSelected = false
                    selectedItems.remove(item)
                } else {
                    item.isSelected = true
                    selectedItems.add(item)
                }
                notifyItemChanged(position, item.isSelected)
            }
        }
        super.setOnItemClick(v, position)
    }

    override fun convert(holder: BaseDataBindingHolder<ItemAlbumsManagerBinding>, item: AlbumsManagerBean) {
        holder.dataBinding?.let {
            Glide.with(it.imageView)
                .load(item.thumbFile)
                .placeholder(R.drawable.icon_album_placeholder)
                .into(it.imageView)
            it.nameText.text = item.displayName
            it.numText.text = item.count.toString()
            it.checkBox.isClickable = false
        }
        bindSelectState(holder, item)
        bindExtra(holder, item)
    }

    fun bindSelectState(holder: BaseDataBindingHolder<ItemAlbumsManagerBinding>, item: AlbumsManagerBean) {
        holder.dataBinding?.let {
            val deleteView: View = it.deleteButton
            // Unnamed rows never show delete or spin, and are dimmed to half opacity while
            // editing.
            if (item.isNameEmpty) {
                deleteView.visibility = View.GONE
                stopSpin(it.root)
                if (editing) {
                    it.root.alpha = .5f
                } else {
                    it.root.alpha = 1f
                }
            } else {
                deleteView.visibility = if (editing) View.VISIBLE else View.GONE
                it.root.alpha = 1f
                if (editing) startSpin(it.root)
                else stopSpin(it.root)
            }
        }
    }

    fun bindExtra(holder: BaseDataBindingHolder<ItemAlbumsManagerBinding>, item: AlbumsManagerBean) {
        // Intentionally left empty
    }


    override fun convert(holder: BaseDataBindingHolder<ItemAlbumsManagerBinding>, item: AlbumsManagerBean, payloads: List<Any>) {
        // Payload updates skip the Glide load and text binding and refresh only the edit and
        // selection visuals.
        bindSelectState(holder, item)
        bindExtra(holder, item)
        if (holder.layoutPosition == 0) {
            LogUtils2.log("test_", item, editing, holder.dataBinding?.root?.alpha)
        }
    }

    class AlbumsItemCallback : DiffUtil.ItemCallback<AlbumsManagerBean>() {
        override fun areItemsTheSame(oldItem: AlbumsManagerBean, newItem: AlbumsManagerBean): Boolean {
            // Rows match by album uid. Content compares thumbnail, name, selection and count, so a
            // rename or a count change rebinds the row.
            return oldItem.bean.uid == newItem.bean.uid
        }

        override fun areContentsTheSame(oldItem: AlbumsManagerBean, newItem: AlbumsManagerBean): Boolean {
            return oldItem.thumbFile == newItem.thumbFile && oldItem.bean.albumName == newItem.bean.albumName && oldItem.isSelected == newItem.isSelected && oldItem.count == newItem.count
        }
    }
}
