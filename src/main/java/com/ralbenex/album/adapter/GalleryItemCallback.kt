/*
 * Tells DiffUtil whether two MediaFile entries are the same item and whether what it shows has
 * changed, comparing the uri on Android Q and later and the file path on older versions.
 */
package com.ralbenex.album.adapter

import android.os.Build
import androidx.recyclerview.widget.DiffUtil
import com.ralbenex.album.datasource.bean.MediaFile

/**
 * 这是用 DiffUtil 查找两个列表间的差异
 */
class GalleryItemCallback : DiffUtil.ItemCallback<MediaFile>() {
	override fun areItemsTheSame(oldItem: MediaFile, newItem: MediaFile): Boolean {
		// A shared rowId with a different mediaType counts as a different item.
		return oldItem.rowId == newItem.rowId && oldItem.mediaType == newItem.mediaType
	}
	
	override fun areContentsTheSame(oldItem: MediaFile, newItem: MediaFile): Boolean {
		return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			oldItem.uri == newItem.uri
		else
			oldItem.path == newItem.path
		
	}
}
