/*
 * Shows a dialog listing photo albums from the album repository and passes the one the user picks
 * to a listener. initView sizes the window, sets up the list and buttons, then starts a coroutine
 * on the dialog's lifecycle scope that fills the adapter once the albums load. The submit button
 * hands the adapter's current selection to the listener. The nested adapter shows each album's
 * display name and its selected state, and a selection change rebinds only the affected row.
 */
package com.ralbenex.telsatec.clound

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.PaintDrawable
import android.view.View
import android.view.WindowManager
import androidx.annotation.StringRes
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralbenex.commont.adapter.SelectAdapter
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.base.dialog.BaseDialog
import com.ralbenex.commont.decoration.SpaceItemPositionDecoration
import com.ralbenex.database.bean.PhotoAlbum
import com.ralbenex.telsatec.R
import com.ralbenex.telsatec.databinding.DialogCloudChooseAlbumBinding
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlinx.coroutines.launch
import unnamed.AlbumRepository
import unnamed.AlbumValidator
import unnamed.DensityUtils2

/**
 * The caller supplies the submit button's text and a replaceable listener; choosing an album does
 * not dismiss the dialog here.
 */
class CloudChooseAlbumDialog(
        context: Context,
        @StringRes private val titleRes: Int,
        var listener: AlbumSelectListener
) : BaseDialog<DialogCloudChooseAlbumBinding>(context) {

    fun interface AlbumSelectListener {
        fun onAlbumChosen(dialog: CloudChooseAlbumDialog, album: PhotoAlbum)
    }

    override fun getBackgroundDrawable(): Drawable = PaintDrawable(Color.WHITE).apply {
        setCornerRadius(DensityUtils2.SizeUtils.dp(12f).toFloat())
    }

    override fun getLayoutId(): Int = R.layout.dialog_cloud_choose_album

    override fun initView() {
        binding.albumList.also { list ->
            window?.let {
                // Uses fresh LayoutParams if the window has none, then sets the width to 300dp
                // converted to pixels.
                it.attributes = (it.attributes ?: WindowManager.LayoutParams()).apply {
                    width = DensityUtils2.SizeUtils.dp(300f).toInt()
                }
            }

            binding.submitButton.setText(titleRes)
            list.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            list.addItemDecoration(
                    SpaceItemPositionDecoration(
                            1002,
                            DensityUtils2.dpToPx(context, 6f),
                    )
            )
            val adapter = AlbumAdapter().apply {
                animationEnable = false
                list.setAdapter(this)
                BaseActivity.setClickListener(binding.closeButton) {
                    dismiss()
                }
                binding.submitButton.setOnClickListener {
                    // With nothing selected the click does nothing; the listener receives this
                    // dialog so it can close it itself.
                    getSelectedItem()?.let { listener.onAlbumChosen(this@CloudChooseAlbumDialog, it) }
                }
                setOnItemClickListener(this)
            }
            // Albums load asynchronously, so the list stays empty until the repository call
            // returns.
            lifecycleScope.launch {
                adapter.setNewInstance(AlbumRepository.instance().loadAlbums().toMutableList())
            }
        }
    }

    class AlbumAdapter : SelectAdapter<PhotoAlbum, BaseViewHolder>(
            R.layout.item_cloud_choose_album,
    ), OnItemClickListener {
        init {
            allowDeselect = true
        }


        override fun convert(holder: BaseViewHolder, item: PhotoAlbum) {
            holder.setText(R.id.item, AlbumValidator.displayName(item))
            holder.getView<View>(R.id.item).isSelected = isItemSelected(holder)
        }

        /**
         * Payload rebinds only refresh the selected flag and keep the text from the full bind.
         */
        override fun convert(holder: BaseViewHolder, item: PhotoAlbum, payloads: List<Any>) {
            holder.getView<View>(R.id.item).isSelected = isItemSelected(holder)
        }

        override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
        ) {

        }

        // Refresh only the selection state of the changed row
        override fun onSelectChanged(position: Int, selected: Boolean) {
            // Passing the flag as a payload sends the rebind to the payload overload of convert
            // instead of a full rebind.
            notifyItemChanged(position, selected)
        }
    }
}
