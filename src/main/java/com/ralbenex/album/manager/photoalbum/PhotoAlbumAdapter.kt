/*
 * Shows photo and video thumbnails in a grid with an optional select mode. Selection is held
 * twice, in each PhotoItem's isSelected flag and in selectedItems keyed by adapter position, and
 * every change path (item click, select all, clear) updates both. Each path then sends a Boolean
 * payload notify so only the check state redraws, and calls one of the adapter's own
 * SelectionListener methods. Those methods refresh allSelectedLiveData before forwarding to the
 * outside listener. Replacing the list first leaves select mode, which clears the selection, and
 * DiffUtil matches items by bean uid and file.
 */
package com.ralbenex.album.manager.photoalbum

import android.content.res.ColorStateList
import android.media.MediaMetadataRetriever
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.core.content.ContextCompat
import androidx.core.util.forEach
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import com.ralbenex.album.R
import com.ralbenex.album.widget.BoundsImageView
import com.ralbenex.database.bean.PhotoBean
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import unnamed.FileUtils
import unnamed.AlbumValidator

class PhotoAlbumAdapter : BaseQuickAdapter<PhotoAlbumAdapter.PhotoItem, BaseViewHolder>(R.layout.item_photo_album),
    SelectionListener {

    private val isListEmpty: Boolean
        get() = itemCount == 0

    /**
     * Keys are adapter positions at the moment of selection and values are the same PhotoItem
     * objects, so all-selected can be decided by comparing size with itemCount.
     */
    val selectedItems: SparseArray<PhotoItem> by lazy { createSelectedArray() }
    private var selectionListener: SelectionListener? = null
    /**
     * Starts false and is changed only by updateAllSelectedState.
     */
    val allSelectedLiveData: MutableLiveData<Boolean> by lazy { createAllSelectedLiveData() }

    /**
     * Built once from the attached RecyclerView's context; if first read while none is attached,
     * the cached value stays null.
     */
    val checkColor: ColorStateList? by lazy { createCheckColor() }
    /**
     * Changed only through applySelectMode, which also clears the selection.
     */
    private var selectMode: Boolean = false

    val isSelectMode: Boolean get() = selectMode

    init {
        setDiffCallback(PhotosItemCallback())
    }

    private fun createCheckColor(): ColorStateList? {
        var ret: ColorStateList? = null
        recyclerViewOrNull?.context?.also {
            val states = arrayOf(intArrayOf(android.R.attr.state_selected))
            val color = intArrayOf(ContextCompat.getColor(it, com.ralbenex.commont.R.color.select_color))
            ret = ColorStateList(states, color)
        }
        return ret
    }

    private fun selectAll(){
        // The guard skips the full-range notify and listener call when the list is empty or
        // already fully selected.
        if(!isListEmpty && !isAllSelected()){
            data.forEachIndexed { index, photoItem ->
                photoItem.isSelected = true
                // Using the index as key keeps selectedItems aligned with adapter positions.
                selectedItems.put(index, photoItem)
            }
            // The non-empty payload makes the payload convert run, which refreshes only the check
            // views.
            notifyItemRangeChanged(0, itemCount, true)
            onRangeChanged(selectedItems)
        }
    }

    private fun applySelectMode(enabled: Boolean){
        if(enabled != selectMode){
            selectMode = enabled
            // The selection is cleared whether the mode is entered or left, and before the notify,
            // so rows redraw with no stale checks.
            clearSelection()

            if(!isListEmpty){
                notifyItemRangeChanged(0, itemCount, enabled)
            }
        }
    }

    /**
     * Returns null rather than an empty list when nothing is selected, otherwise the copy() of
     * each selected bean.
     */
    fun getSelectedPhotos(): MutableList<PhotoBean>?{
        if(selectedItems.size() == 0) return null

        val ret = mutableListOf<PhotoBean>()
        // SparseArray iterates keys in ascending order, so the result follows list position.
        selectedItems.forEach { _, photoItem ->
            ret.add(photoItem.bean.copy())
        }

        return ret
    }

    /**
     * For example, 5 items with keys 0 to 4 gives true; this works only because each key is a
     * distinct position.
     */
    fun isAllSelected() = !isListEmpty && selectedItems.size() == itemCount

    fun toggleSelectAll(){
        if(isAllSelected()){
            clearSelection()
        }else{
            selectAll()
        }
    }

    fun toggleSelectMode(): Boolean{
        applySelectMode(!selectMode)
        return selectMode
    }

    fun observeAllSelected(lifecycleOwner: LifecycleOwner, observer: Observer<Boolean>){
        allSelectedLiveData.observe(lifecycleOwner, observer)
    }

    fun clearSelection() {
        if(!isListEmpty && selectedItems.size() != 0){
            // When everything is selected, one range notify replaces a notify per item; otherwise
            // only the selected positions are redrawn.
            if(isAllSelected()){
                data.forEach {
                    it.isSelected = false
                }
                notifyItemRangeChanged(0, itemCount, false)
            }else{
                selectedItems.forEach { key, photoItem ->
                    photoItem.isSelected = false
                    notifyItemChanged(key, false)
                }
            }

            selectedItems.clear()
            // Listeners receive the already-emptied array.
            onDataChanged(selectedItems)
        }
    }

    private fun createAllSelectedLiveData(): MutableLiveData<Boolean>{
        return MutableLiveData<Boolean>(false)
    }

    private fun createSelectedArray(): SparseArray<PhotoItem> {
        return SparseArray<PhotoItem>()
    }

    fun updateAllSelectedState(){
        val value = isAllSelected()
        // Assigning value is LiveData's setValue, so this must run on the main thread.
        allSelectedLiveData.value = value
    }

    /**
     * Each callback refreshes the all-selected LiveData first, so observers see the new state
     * before the outside listener runs.
     */
    override fun onDataChanged(selectedPhotos: SparseArray<PhotoItem>) {
        updateAllSelectedState()
        selectionListener?.onDataChanged(selectedPhotos)
    }

    override fun onItemInserted(
        position: Int,
        photoItem: PhotoItem,
        selectedPhotos: SparseArray<PhotoItem>,
    ) {
        updateAllSelectedState()
        selectionListener?.onItemInserted(position, photoItem, selectedPhotos)
    }

    override fun onItemRemoved(
        position: Int,
        photoItem: PhotoItem,
        selectedPhotos: SparseArray<PhotoItem>,
    ) {
        updateAllSelectedState()
        selectionListener?.onItemRemoved(position, photoItem, selectedPhotos)
    }

    override fun onRangeChanged(selectedPhotos: SparseArray<PhotoItem>) {
        updateAllSelectedState()
        selectionListener?.onRangeChanged(selectedPhotos)
    }

    /**
     * 设置数据变化监听器
     */
    fun addSelectionListener(listener: SelectionListener?) {
        this.selectionListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        holder.getViewOrNull<BoundsImageView>(R.id.image)?.also {
            // The stroke colour list is set once per holder, and the image's selected state
            // decides whether it shows.
            it.setStroke(checkColor, 3.5f, 1)
        }
        return holder
    }

    override fun setList(list: Collection<PhotoItem>?) {
        // Leaving select mode before replacing data clears selectedItems, whose position keys
        // would otherwise point at different items in the new list.
        applySelectMode(false)
        super.setList(list)
    }

    override fun setNewInstance(list: MutableList<PhotoItem>?) {
        applySelectMode(false)
        super.setNewInstance(list)
    }

    /**
     * Toggles the item and its selectedItems entry, redraws it with a Boolean payload, then lets
     * the base class deliver the click.
     */
    public override fun setOnItemClick(v: View, position: Int) {
        val photoItem = getItem(position)
        if (photoItem.isSelected) {
            photoItem.isSelected = false
            selectedItems.remove(position)
            onItemRemoved(position, photoItem, selectedItems)
        } else {
            photoItem.isSelected = true
            selectedItems.put(position, photoItem)
            onItemInserted(position, photoItem, selectedItems)
        }
        notifyItemChanged(position, photoItem.isSelected)
        super.setOnItemClick(v, position)
    }

    public override fun convert(holder: BaseViewHolder, photoItem: PhotoItem) {
        holder.getViewOrNull<BoundsImageView>(R.id.image)?.also {
            Glide.with(it)
                .load(photoItem.file)
                .placeholder(R.drawable.icon_album_placeholder)
                .into(it)
        }?: return

        if(photoItem.isVideo){
            holder.setVisible(R.id.time, true)
            // duration is computed on the first bind and cached in the item.
            holder.setText(R.id.time, photoItem.duration)
        }else{
            holder.setVisible(R.id.time, false)
        }

        updateItemCheck(holder, photoItem)
    }

    /**
     * Payload binds come from the selection notifies and refresh only the check state, leaving the
     * image and duration as they are.
     */
    public override fun convert(holder: BaseViewHolder, item: PhotoItem, payloads: List<Any>) {
        updateItemCheck(holder, item)
    }

    fun updateItemCheck(holder: BaseViewHolder, item: PhotoItem){
        val photosView = holder.getViewOrNull<BoundsImageView>(R.id.image)?: return
        val checkBox = holder.getViewOrNull<CheckBox>(R.id.checkbox)?: return
        // A non-clickable checkbox lets taps fall through to the row's click handling.
        checkBox.isClickable = false

        // Outside select mode a row is never shown selected, even if its isSelected flag is true.
        if (selectMode) {
            photosView.isSelected = item.isSelected
            checkBox.apply {
                visibility = View.VISIBLE
                isChecked = item.isSelected
            }
        } else {
            photosView.isSelected = false
            checkBox.visibility = View.GONE
        }
    }

    /**
     * 获取网格布局的跨度
     */
    fun getGridSpan(): Int {
        // With nothing selected the span is 1; otherwise it is 2 only if the lowest-position
        // selected item is a video, since valueAt(0) holds the smallest key.
        if(selectedItems.size() == 0){
            return 1
        }

        selectedItems.valueAt(0).isVideo.also {
            return if(it)  2 else 1
        }
    }

    /**
     * file and isVideo are worked out once when the item is built.
     */
    class PhotoItem(val bean: PhotoBean, var isSelected: Boolean = false) {
        val file = AlbumValidator.photoFile(bean)
        val isVideo = FileUtils.isVideoPath(file.absolutePath)
        /**
         * Stays null for photos; for videos it reads the file's metadata once, on first access.
         */
        val duration by lazy { if(isVideo) formatDuration(this) else null}
        fun delete(): Boolean{
            return file.delete()
        }

        companion object{
            private fun formatDuration(photoItem: PhotoItem) : String?{
                var ret : String? = null
                if(!photoItem.isVideo) return ret

                // "00:00" is returned when the duration is missing, zero or cannot be read.
                ret = "00:00"
                var retriever: MediaMetadataRetriever? = null
                try {
                    retriever = MediaMetadataRetriever()
                    retriever.setDataSource(photoItem.file.absolutePath)
                    val durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L
                    retriever.release()
                    if (durationMs <= 0){
                        return ret
                    }

                    // Minutes are not capped at 60: 125000 ms gives "02:05" and 3725000 ms gives
                    // "62:05".
                    ret = String.format("%02d:%02d", durationMs / 1000 / 60, durationMs / 1000 % 60)
                } catch (e: Exception) {
                    // 出错时返回 00:00
                } finally {
                    // 确保在出现异常时也能正常释放资源
                    retriever?.release()
                }

                return ret
            }
        }

        override fun toString(): String {
            return "{name:${bean.name},mt:${bean.modificationTime},st:${bean.shootingTime}}"
        }
    }

    /**
     * DiffUtil treats items as the same when their bean uid matches and their contents as
     * unchanged when the file matches, so isSelected takes no part in diffing.
     */
    class PhotosItemCallback: DiffUtil.ItemCallback<PhotoItem>() {
        override fun areItemsTheSame(
            oldItem: PhotoItem,
            newItem: PhotoItem
        ): Boolean {
            return oldItem.bean.uid == newItem.bean.uid
        }

        override fun areContentsTheSame(
            oldItem: PhotoItem,
            newItem: PhotoItem
        ): Boolean {
            // File equality compares the abstract paths, not the bytes on disk.
            return oldItem.file == newItem.file  // 检查文件是否相同
        }
    }
}
