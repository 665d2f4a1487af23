/*
 * Paging adapter that draws every row through a replaceable Composable placed in each
 * GalleryViewHolder's composeView, with GalleryItemCallback as the default diff. The lambda takes
 * a nullable file because getItem returns null for a placeholder.
 */
package com.ralbenex.album.adapter

import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import com.ralbenex.album.datasource.bean.MediaFile

class GalleryPagingAdapter(
	private var itemContent: @Composable ((MediaFile?) -> Unit),
	callback: DiffUtil.ItemCallback<MediaFile> = GalleryItemCallback()
) : PagingDataAdapter<MediaFile, GalleryViewHolder>(callback) {
	
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryViewHolder {
		return GalleryViewHolder(parent.context)
	}
	
	override fun onBindViewHolder(holder: GalleryViewHolder, position: Int) {
		// Content is set again on every bind, so a reused holder shows the item at its new
		// position.
		holder.composeView.setContent {
			itemContent(getItem(position))
		}
	}
	
	fun setItemContent(content: @Composable ((MediaFile?) -> Unit)) {
		itemContent = content
		// Rebinds all current rows so the new lambda shows at once; nothing is notified while the
		// list is empty.
		if (itemCount > 0) notifyItemRangeChanged(0, itemCount)
	}
}
