/*
 * Tells DiffUtil how to match album rows. Two rows are the same album when their album names are
 * equal, and their content is unchanged only when thumbnail file, photo count and selection flag
 * all match.
 */
package com.ralbenex.album.manager

import androidx.recyclerview.widget.DiffUtil

class AlbumItemCallback : DiffUtil.ItemCallback<AlbumsManagerAdapter.AlbumsManagerBean>() {
    override fun areItemsTheSame(
        oldItem: AlbumsManagerAdapter.AlbumsManagerBean,
        newItem: AlbumsManagerAdapter.AlbumsManagerBean
    ): Boolean {
        return oldItem.bean.albumName == newItem.bean.albumName
    }

    override fun areContentsTheSame(
        oldItem: AlbumsManagerAdapter.AlbumsManagerBean,
        newItem: AlbumsManagerAdapter.AlbumsManagerBean
    ): Boolean {
        return oldItem.thumbFile == newItem.thumbFile && oldItem.count == newItem.count&&oldItem.isSelected==newItem.isSelected
    }
}
