/*
 * Callbacks for changes to a SparseArray of PhotoAlbumAdapter.PhotoItem entries keyed by int.
 * Every method receives the whole array after the change, and the insert and remove methods also
 * get the affected position and item.
 */
package com.ralbenex.album.manager.photoalbum;

import android.util.SparseArray;

import unnamed.NonNull2;

public interface SelectionListener {
    void onDataChanged(@NonNull2 SparseArray<PhotoAlbumAdapter.PhotoItem> items);

    void onItemInserted(int position, @NonNull2 PhotoAlbumAdapter.PhotoItem item, @NonNull2 SparseArray<PhotoAlbumAdapter.PhotoItem> items);

    void onItemRemoved(int position, @NonNull2 PhotoAlbumAdapter.PhotoItem item, @NonNull2 SparseArray<PhotoAlbumAdapter.PhotoItem> items);

    void onRangeChanged(@NonNull2 SparseArray<PhotoAlbumAdapter.PhotoItem> items);
}
