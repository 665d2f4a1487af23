package com.ralbenex.album.manager.photoalbum

import android.util.SparseArray

/**
 * Told of each change to the photo grid's selection, with the selected items by adapter position.
 */
interface SelectionListener {
    fun onDataChanged(items: SparseArray<PhotoAlbumAdapter.PhotoItem>)

    fun onRangeChanged(items: SparseArray<PhotoAlbumAdapter.PhotoItem>)

    fun onItemInserted(position: Int, item: PhotoAlbumAdapter.PhotoItem, items: SparseArray<PhotoAlbumAdapter.PhotoItem>)

    fun onItemRemoved(position: Int, item: PhotoAlbumAdapter.PhotoItem, items: SparseArray<PhotoAlbumAdapter.PhotoItem>)
}
