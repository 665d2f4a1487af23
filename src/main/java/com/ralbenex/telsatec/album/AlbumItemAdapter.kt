/*
 * Shows the files of one directory as a selectable grid and reports the current selection to a
 * SelectionListener. refresh() makes the directory if needed, clears the selection and replaces
 * the data with one FileItem per file, in listFiles() order. A tap flips that item's isSelected
 * flag, adds or removes its File in selectedFiles, and rebinds the row with a payload so only the
 * stroke is redrawn. Glide loads each file as a thumbnail and its request is cleared when the view
 * is recycled.
 */
package com.ralbenex.telsatec.album

import android.view.View
import com.ralbenex.telsatec.R
import com.ralbenex.telsatec.database.bean.AlbumBean
import com.ralbenex.telsatec.databinding.LayoutRecentContentBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import unnamed.FileUtils
import java.io.File

class AlbumItemAdapter(
    private val directory: File,
    var selectionListener: SelectionListener? = null
) : BaseQuickAdapter<AlbumItemAdapter.FileItem, BaseDataBindingHolder<LayoutRecentContentBinding>>(
    R.layout.layout_recent_content, null
), OnItemClickListener {
    // 选择的媒体列表
    private val selectedFiles = mutableListOf<File>()

    private val requestOptions: RequestOptions = RequestOptions()
        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
        .apply(RequestOptions.placeholderOf(com.ralbenex.commont.R.drawable.placeholder))
        .apply(RequestOptions.errorOf(com.ralbenex.commont.R.drawable.placeholder))

    init {
        refresh()
        setOnItemClickListener(this)
    }


    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

    }

    override fun convert(holder: BaseDataBindingHolder<LayoutRecentContentBinding>, item: FileItem) {
        val dataBinding = holder.dataBinding ?: return
        dataBinding.rootLayout.setStrokeEnabled(item.isSelected)
        // The video icon depends on FileUtils.isValidFile, worked out once per FileItem and cached
        // by the lazy delegate.
        dataBinding.icVideo.visibility = if (item.isValid()) View.VISIBLE else View.GONE

        Glide.with(context)
            .load(item.file)
            .apply(requestOptions)
            .into(dataBinding.recentImage)
    }

    // 刷新数据
    fun refresh() {
        if (!directory.exists()){
            directory.mkdirs()
        }
        // Called before the listing is read, on every refresh, even when the list of files does
        // not change.
        AlbumBean.invalidate()
        selectedFiles.clear()
        // When listFiles() returns null the let block is skipped and the old items stay, though
        // the selection has already been cleared.
        directory.listFiles()?.filterNotNull()?.map { file ->
            FileItem(file)
        }?.let {
            setNewInstance(it.toMutableList())
        }
    }

    override fun convert(
        holder: BaseDataBindingHolder<LayoutRecentContentBinding>,
        item: FileItem,
        payloads: List<Any>
    ) {
        val dataBinding = holder.dataBinding ?: return
        dataBinding.rootLayout.setStrokeEnabled(item.isSelected)
    }

    override fun setOnItemClick(v: View, position: Int) {
        getItem(position).let {
            if (it.isSelected) {
                it.isSelected = false
                selectedFiles.remove(it.file)
            } else {
                it.isSelected = true
                selectedFiles.add(it.file)
            }
            // The Boolean payload makes the three-argument convert run, which only updates the
            // stroke.
            notifyItemChanged(position, it.isSelected)
        }
        // The listener gets the adapter's own mutable list, so later taps change the list it
        // holds.
        selectionListener?.onSelectionChanged(selectedFiles)
        super.setOnItemClick(v, position)
    }

    override fun onViewRecycled(holder: BaseDataBindingHolder<LayoutRecentContentBinding>) {
        val dataBinding = holder.dataBinding ?: return
        // Clearing the request stops a slow load from drawing an old image into a reused view.
        Glide.with(context).clear(dataBinding.recentImage)
    }

    // 选择回调
    interface SelectionListener {
        fun onSelectionChanged(selectedFiles: List<File>)
    }

    /**
     * Equality uses only file and isSelected, so the cached validity result plays no part in
     * comparisons.
     */
    data class FileItem(
        val file: File,
        var isSelected: Boolean = false
    ) {
        private val validityCheck: Boolean by lazy { FileUtils.isValidFile(file.absolutePath) }

        fun isValid(): Boolean {
            return validityCheck
        }
    }

}
