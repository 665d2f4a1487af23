/*
 * Shows the album list as cover tiles, starting from the list returned by
 * AlbumBean.getAlbumBean(). On construction it may save and add a default album, and when
 * showAddItem is false it puts an "add album" entry at index 0. Binding makes each album's folder
 * under AppPaths.albumDir if it is missing and uses the folder's first file as the cover. Toggling
 * editMode rebinds every row after the first with a payload, so only the delete icons change.
 */
package com.ralbenex.telsatec.album

import android.view.View
import android.widget.ImageView
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.telsatec.R
import com.ralbenex.telsatec.database.bean.AlbumBean
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import unnamed.EffectSettings
import unnamed.AppPaths
import java.io.File

class AlbumAdapter(
    val showAddItem: Boolean,
    force: Boolean = false
)
    : BaseQuickAdapter<AlbumBean, BaseViewHolder>(R.layout.item_new_ablum_cover, null) {

    /**
     * The adapter gets this same list through setNewInstance in init, so adding to or removing
     * from albums also changes the adapter's data.
     */
    var albums: MutableList<AlbumBean> = AlbumBean.getAlbumBean()

    var editMode = false
        set(value) {
            field = value
            // Position 0 is skipped, so a list holding only one item needs no refresh; with 5
            // items this refreshes positions 1 to 4. The non-null payload sends the update to the
            // payload convert.
            if (itemCount > 1) {
                notifyItemRangeChanged(1, itemCount -1, value)
            }
        }

    constructor() : this(false)

    init {
        // The default album is created only once across adapters (the setting is cleared below)
        // unless force is set, and it is listed only if save() succeeds.
        if (albums.size == 0 && (force || EffectSettings.isFirstCrateAlbumAdapter)) {
            val s = AppUtils.getApp().resources.getString(R.string.mani_album_defult)
            val albumBean = AlbumBean(s)
            val result = albumBean.save()
            if (result){
                albums.add(albumBean)
            }
        }
        EffectSettings.isFirstCrateAlbumAdapter = false
        // The "add" entry appears when showAddItem is false; it is not saved, only listed.
        if (!showAddItem) {
            albums.add(
                0,
                AlbumBean(AppUtils.getApp().resources.getString(R.string.main_album_add))
            )
        }
        setNewInstance(albums)
    }

    override fun convert(holder: BaseViewHolder, item: AlbumBean) {
        val imageView = holder.getView<ImageView>(R.id.iv_album_item)
        val directory = File(AppPaths.albumDir, item.albumName)
        // No folder is created for the "add" entry at position 0.
        if (!(holder.layoutPosition == 0 && !showAddItem) && !directory.exists()){
            directory.mkdirs()
        }
        // listFiles() returns null when the path is not a readable directory, so the cover check
        // below tests for null as well as empty.
        val files = directory.listFiles()
        if (holder.layoutPosition == 0 && !showAddItem) {
            holder.setVisible(R.id.iv_add_album, true)
            holder.setText(R.id.tv_album_item, R.string.main_album_add)
        }else {
            holder.setVisible(R.id.iv_add_album, false)
            holder.setText(R.id.tv_album_item, item.albumName)
            if (files != null && files.isNotEmpty()) {
                Glide.with(imageView).load(files[0])
                    .apply(RequestOptions.placeholderOf(com.ralbenex.commont.R.drawable.placeholder))
                    .into(imageView)
            }else {
                imageView.setImageResource(com.ralbenex.commont.R.drawable.placeholder)
            }
        }
        // The delete icon never shows at position 0, whether that position holds the "add" entry
        // or a real album.
        holder.setVisible(R.id.iv_delete_album, holder.layoutPosition> 0 && editMode)
    }

    override fun convert(holder: BaseViewHolder, item: AlbumBean, payloads: List<Any>) {
        holder.setVisible(R.id.iv_delete_album, holder.layoutPosition > 0 && editMode)
    }

    override fun setOnItemClick(v: View, position: Int) {
        if (editMode) {
            // In edit mode taps on position 0 are dropped; other taps reach the base click
            // handling.
            if (position == 0) return
        }
        super.setOnItemClick(v, position)
    }
}
