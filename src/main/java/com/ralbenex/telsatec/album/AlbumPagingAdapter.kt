/*
 * Shows paged AlbumsManagerBean items as cover tiles, with AlbumsItemCallback deciding which items
 * changed between pages. Binding loads each thumbFile through Glide and shows displayName. Taps
 * report the holder's position at the moment of the click through itemClickListener.
 */
package com.ralbenex.telsatec.album

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.RecyclerView
import com.ralbenex.album.manager.AlbumsManagerAdapter.AlbumsItemCallback
import com.ralbenex.album.manager.AlbumsManagerAdapter.AlbumsManagerBean
import com.ralbenex.telsatec.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.util.Objects

class AlbumPagingAdapter : PagingDataAdapter<AlbumsManagerBean, AlbumViewHolder>(AlbumsItemCallback()) {

    var itemClickListener: ((AlbumPagingAdapter, View, Int) -> Unit)? = null

    /**
     * This exposes PagingDataAdapter.getItem, which can trigger loading of nearby pages and
     * returns null for placeholders that are not loaded yet.
     */
    fun getItemAt(position: Int): AlbumsManagerBean? {
        return getItem(position)
    }

    override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {

        // A null item is still bound: Glide gets a null model and the title gets null text.
        getItem(position).apply {
            // 使用 Glide 库加载图片
            Glide.with(holder.albumImage)
                .load(this?.thumbFile)
                .apply(RequestOptions.placeholderOf(com.ralbenex.commont.R.drawable.placeholder)).into(holder.albumImage)
            holder.albumTitle.text = this?.displayName
        }

        holder.itemView.setOnClickListener { view ->
            val currentPosition = holder.bindingAdapterPosition
            if (currentPosition != RecyclerView.NO_POSITION) {
                itemClickListener?.invoke(this, view, currentPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
        return AlbumViewHolder(
            Objects.requireNonNull(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_ablum_cover, parent, false)
            )
        )
    }
}
