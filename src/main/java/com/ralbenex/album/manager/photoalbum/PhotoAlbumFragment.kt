/*
 * Shows one album's photos in a grid, switches between browsing and a multi-select mode, and
 * imports picked media into the album's storage directory. newInstance puts the album into the
 * arguments, and onContentCreated keeps a copy of it. That copy is then read by the repository
 * calls, by the two footer hosts and by the import path. observeSpanChanges feeds the repository's
 * photo flow into the adapter and sets the column count, while a view-size observer recomputes the
 * columns whenever the list's width changes. Imports copy each picked file into the album
 * directory, skip duplicates, save the resulting PhotoBean list, and the album info is saved again
 * when the fragment is destroyed.
 */
package com.ralbenex.album.manager.photoalbum

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.core.os.BundleCompat
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import com.ralbenex.album.R
import com.ralbenex.album.databinding.FragmentPhotoAlbumBinding
import com.ralbenex.album.datasource.bean.MediaFile
import com.ralbenex.album.manager.ActionDialog
import com.ralbenex.commont.ad.AdDisplayPosition
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.base.fragment.BaseViewDataBindingFragment
import com.ralbenex.commont.dialog.SimpleDialog
import com.ralbenex.commont.source.ImageSource
import com.ralbenex.commont.source.MediaSource
import com.ralbenex.commont.source.VideoSource
import com.ralbenex.database.bean.PhotoAlbum
import com.ralbenex.database.bean.PhotoBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.yokeyword.fragmentation.SupportFragment
import unnamed.AdStateManager
import unnamed.AlbumRepository
import unnamed.AppPaths
import unnamed.LogUtils2
import unnamed.MediaPicker
import unnamed.MediaType2
import unnamed.Router
import unnamed.StreamUtils
import unnamed.ToastUtils
import unnamed.ViewUtils

/** 相册内容页（照片网格列表）。 */
class PhotoAlbumFragment :
    BaseViewDataBindingFragment<FragmentPhotoAlbumBinding>(),
    OnItemClickListener,
    AlbumFooterController.Host,
    PhotoAlbumEditFooter.FooterHost {
    /**
     * Assigned only in onContentCreated, from a copy of the argument; every other member reads it,
     * so they rely on that method having run and found an album.
     */
    private lateinit var album: PhotoAlbum
    /**
     * The running photo-observing coroutine; observeSpanChanges cancels it before starting a new
     * one, so only one collector feeds the adapter.
     */
    private var loadJob: Job? = null
    // Named apart from getActionDialog/getSimpleDialog, which would clash with their getters.
    private val lazyActionDialog: ActionDialog by lazy {ActionDialog(requireContext())}

    /**
     * Built on first use; requireContext means that first use must happen while the fragment is
     * attached.
     */
    private val lazySimpleDialog: SimpleDialog by lazy {
        SimpleDialog.Builder(requireContext())
            .setTextColor(Color.parseColor("#CC0F172A"))
            .setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_SP,14f)
            .setBackgroundColor(Color.parseColor("#F3F3F3"))
            .setCornerRadiusWithUnit(TypedValue.COMPLEX_UNIT_DIP,8f)
            .build()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_photo_album
    }

    /**
     * With no album argument the fragment pops itself and returns before album is assigned;
     * otherwise an empty album name falls back to the all-images title.
     */
    override fun onContentCreated(binding: FragmentPhotoAlbumBinding) {
        album = arguments?.let {
            BundleCompat.getParcelable(it, "DEFAULT_KEY", PhotoAlbum::class.java)
        }?.let {
            it.copy()
        } ?: run {
            pop()
            return
        }
        val albumName = album.albumName
        if(albumName.isNotEmpty()) {
            requireBinding().headerBinding.titleText.text = albumName
        }else {
            requireBinding().headerBinding.titleText.setText(R.string.album_all_images)
        }
        applyWindowInsets(binding, false)
    }

    /**
     * Only the title text changes here; the album field is left as it is.
     */
    override fun onRenamed(newName: String) {
        requireBinding().headerBinding.titleText.text = newName
    }

    /** 初始化适配器、点击与尺寸监听。 */
    override fun initData(savedInstanceState: Bundle?) {
        bindBackClick(requireBinding().headerBinding.backButton)

        // The adapter is attached before bindClickListeners runs, because that method looks the
        // adapter up through the RecyclerView to register the edit footer.
        val adapter = PhotoAlbumAdapter().apply {
            setOnItemClickListener(this@PhotoAlbumFragment)
            // Bound to the view lifecycle, so the select-all label tracks the adapter's
            // all-selected state only while the view exists.
            observeAllSelected(viewLifecycleOwner) {
                updateSelectAllText(it)
            }
        }

        // Starts at one column; the photo flow and the size observer set the real count later.
        val layoutManager = GridLayoutManager(requireContext(), 1, GridLayoutManager.VERTICAL, false)
        requireBinding().recyclerView.apply {
            this.adapter = adapter
            this.layoutManager = layoutManager
        }
        // Must follow the adapter assignment above, or getPhotoAdapter returns null and the edit
        // footer is never registered as a selection listener.
        bindClickListeners()
        observeSpanChanges(layoutManager)
        // If an interstitial object is returned, it is given a cancel check that is true whenever
        // this fragment is not visible.
        with(AdStateManager) { launchInterstitial(AdDisplayPosition.PhotoAlbum) }?.apply {
            this.setCancelCheck { !isVisible }
        }
        // Each size change recomputes columns from the reported width; the height is not used in
        // the computation.
        ViewUtils.observeViewSize(requireBinding().recyclerView, viewLifecycleOwner.lifecycle) { with, height ->
            this.updateSpanCount(layoutManager, with, height)
        }
    }

    /**
     * Stores the chosen option through the repository; only when that update reports true is
     * observation restarted, so the flow and the column count refresh together. Nothing happens
     * when the view has no adapter.
     */
    override fun updateSpansAt(position: Int) {
        getPhotoAdapter() ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            if (AlbumRepository.getInstance().updateOption(album, position)) {
                (requireBinding().recyclerView.layoutManager as? GridLayoutManager)?.let { observeSpanChanges(it) }
            }
        }
    }

    /**
     * Falls back to 1 when the view or adapter is gone.
     */
    override fun getCurrentOption(): Int {
        return getPhotoAdapter()?.getGridSpan() ?: 1
    }

    override fun getSimpleDialog(): SimpleDialog {
        return lazySimpleDialog
    }

    /**
     * Null when the view is gone, otherwise the adapter's current selection.
     */
    override fun getSelectedPhotos(): List<PhotoBean>? {
        return getPhotoAdapter()?.getSelectedPhotos()
    }

    override fun getAlbum(): PhotoAlbum {
        return album
    }

    /**
     * Returns the same instance as getAlbum, for callers outside the footer host interfaces.
     */
    fun getCurrentAlbum(): PhotoAlbum {
        return album
    }

    override fun getActionDialog(): ActionDialog {
        return lazyActionDialog
    }

    override fun getParentManager(): FragmentManager {
        return parentFragmentManager
    }

    override fun startChildFragment(fragment: SupportFragment) {
        start(fragment)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Saves the album on destroy; failures are logged so destroy still completes.
        // The fragment's own scopes end here, so the save runs in GlobalScope.
        GlobalScope.launch {
            try {
                AlbumRepository.getInstance().updateAlbumInfo(album)
            } catch (e: Exception) {
                LogUtils2.log("test_", e)
            }
        }
    }

    /**
     * Returns early when the view is destroyed, because the work runs in the view lifecycle scope
     * and hides the loading indicator from invokeOnCompletion, whether it succeeds, fails or is
     * cancelled.
     */
    private fun importMedia(medias: List<MediaFile>) {
        if (getBindingOrNull() == null) return
        LogUtils2.log("test_", medias.size)
        viewLifecycleOwner.lifecycleScope.launch {
            delay(100)
            showLoading(false)
            try {
                withContext(Dispatchers.IO) {
                    // Files are built concurrently on the IO dispatcher. Duplicates (null) and
                    // unreadable sources (counted apart) are dropped before saving.
                    val unreadable = AtomicInteger()
                    val photos = medias.map { file ->
                        async {
                            try {
                                buildPhotoBean(file, album.uid)
                            } catch (e: FileNotFoundException) {
                                unreadable.incrementAndGet()
                                null
                            }
                        }
                    }.awaitAll().filterNotNull()
                    // Each failed source was counted into unreadable and removed here; null
                    // results from duplicates are removed as well.
                    LogUtils2.log("test_", photos.size)
                    AlbumRepository.getInstance().addPhotos(album, photos)
                    // 有图片被跳过时提示已存在
                    if (photos.size + unreadable.get() != medias.size) {
                        // The dialog is shown on the main thread while the surrounding block stays
                        // on IO.
                        withContext(Dispatchers.Main) {
                            getSimpleDialog().showMessageRes(R.string.album_some_photos_already_exist)
                        }
                    }
                }
            } catch (e: Exception) {
                LogUtils2.log("test_", e)
            }
        }.invokeOnCompletion {
            hideLoading()
        }
    }

    /** 构建写入数据库的 PhotoBean；跳过重复图片。 */
    private fun buildPhotoBean(mediaFile: MediaFile, albumId: Int): PhotoBean? {
        // IMAGE maps to 1 and every other media type to 2 when creating the source.
        val mediaType = if (mediaFile.mediaType == MediaType2.IMAGE) 1 else 2
        val mediaSource = MediaSource.create(mediaType, mediaFile.source)
        // A source with no stream throws, so importMedia leaves the file out without counting it as existing.
        val inputStream = mediaSource.getInputStream(requireContext()) ?: throw FileNotFoundException(mediaFile.path)

        return inputStream.use { stream ->
            var fileName = File(mediaFile.path).name
            var cacheFile = getCacheFile(fileName)
            LogUtils2.log("test_", fileName, cacheFile, cacheFile.exists())
            // The new content is written to a temporary file first so it can be compared with a
            // stored file of the same name.
            val tempFile = File.createTempFile("import_", ".tmp", cacheFile.parentFile)
            tempFile.outputStream().use { output ->
                StreamUtils.copy(stream, output)
                output.flush()
            }
            // A file with this name and the same content already in the album directory means
            // the image may already be stored.
            if (cacheFile.exists() && isSameContent(tempFile, cacheFile)) {
                val sameNameFiles = AlbumRepository.getInstance().findPhotosByName(fileName)
                if (!sameNameFiles.isNullOrEmpty()) {
                    tempFile.delete()
                    val inAlbum = sameNameFiles.find { it.albumId == albumId }
                    if (inAlbum != null) {
                        return null
                    }
                    // The temporary file is already deleted; the new bean points at the existing
                    // stored file, with uid 0 as given to new beans at the end of this method.
                    return sameNameFiles.first().copy(uid = 0, albumId = albumId)
                }
                cacheFile.delete()
            } else if (cacheFile.exists()) {
                // Different content under a name already taken is stored under a new unique name.
                fileName = "${UUID.randomUUID()}_$fileName"
                cacheFile = getCacheFile(fileName)
            }

            // The copied content takes its final name, so lastModified reads the time the
            // temporary file was written.
            tempFile.renameTo(cacheFile)
            val lastModified = cacheFile.lastModified()

            // A second stream is opened because the first was consumed by the copy; a missing
            // stream or a missing EXIF time both give 0.
            val originTime = mediaSource.getInputStream()?.use { readExifTimestamp(it) } ?: 0L

            PhotoBean(0, fileName, albumId, lastModified, originTime, fileName)
        }
    }

    /**
     * Comparing lengths first avoids reading both files when their sizes differ; otherwise both
     * are read fully into memory and compared byte by byte.
     */
    private fun isSameContent(first: File, second: File): Boolean =
        first.length() == second.length() && first.readBytes().contentEquals(second.readBytes())

    /**
     * Creates the album directory on demand before resolving the file inside it.
     */
    private fun getCacheFile(fileName: String): File {
        val cacheDir = AppPaths.albumDir
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        return File(cacheDir, fileName)
    }

    /** 读取 EXIF 拍摄时间，失败时返回 0。 */
    private fun readExifTimestamp(stream: InputStream): Long {
        return try {
            val dateTime = ExifInterface(stream).getAttribute("DateTimeOriginal") ?: return 0L
            SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault()).parse(dateTime)?.time ?: 0L
        } catch (e: Exception) {
            LogUtils2.log("test_", e)
            0L
        }
    }

    /** 观察相册内照片变化并更新布局列数。 */
    private fun observeSpanChanges(layoutManager: GridLayoutManager) {
        loadJob?.cancel()
        loadJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            // Collection stops when the view drops below STARTED and subscribes again on return,
            // so the list is refreshed after the page comes back.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                AlbumRepository.getInstance().observePhotos(album)
                    .map { beans ->
                        beans.map { PhotoAlbumAdapter.PhotoItem(it) }.toMutableList()
                    }
                    .flowOn(Dispatchers.Default)
                    .collectLatest { items ->
                        val adapter = getPhotoAdapter() ?: return@collectLatest
                        // The callback runs after the diff is applied, by which time the view may
                        // be gone, hence the binding check.
                        adapter.setDiffNewData(items) {
                            if (getBindingOrNull() == null) return@setDiffNewData
                            val isEmpty = items.isEmpty()
                            // An empty list uses one column, so the empty view spans the full
                            // width.
                            layoutManager.spanCount = computeSpanCount(isEmpty = isEmpty)
                            if (!isEmpty) {
                                val item = adapter.getItemOrNull(0)
                                requireBinding().headerBinding.completeText.isEnabled = true
                                requireBinding().headerBinding.completeText.alpha = 1.0f
                                return@setDiffNewData
                            }
                            // With no photos the select button is dimmed, the empty layout is
                            // shown, and an open edit footer is replaced by the normal header.
                            requireBinding().headerBinding.completeText.isEnabled = true
                            requireBinding().headerBinding.completeText.alpha = 0.5f
                            adapter.setEmptyView(R.layout.empty_photo_album)
                            if (requireBinding().footerEnabledBinding.root.visibility == View.VISIBLE) {
                                showNormalHeader()
                            }
                        }
                    }
            }
        }
    }

    /** 更新 RecyclerView 的列数配置。 */
    private fun updateSpanCount(layoutManager: GridLayoutManager, with: Int, height: Int) {
        // Counts as empty only when the adapter exists and has no data; a missing adapter is
        // treated as non-empty.
        val isEmpty = getPhotoAdapter()?.data?.isEmpty() == true
        val spanCount = computeSpanCount(isEmpty, with)
        // The layout manager is only touched when the count actually changes.
        if (layoutManager.spanCount == spanCount) return
        layoutManager.spanCount = spanCount
    }

    private fun getPhotoAdapter() = getBindingOrNull()?.recyclerView?.adapter as? PhotoAlbumAdapter

    /** 计算列数。空列表或页面未就绪时固定为 1 列；非空时按宽度自适应，至少 3 列。 */
    fun computeSpanCount(isEmpty: Boolean, forcedWidth: Int = 0): Int {
        if (isEmpty || context == null) return 1
        val width = if (forcedWidth > 0) forcedWidth else requireBinding().recyclerView.width
        if (width <= 0) return 3
        val itemSize = resources.getDimensionPixelSize(R.dimen.photo_album_item_size)
        return (width / itemSize).coerceAtLeast(3)
    }

    /** 绑定选择按钮、全选按钮、添加按钮与底栏回调。 */
    private fun bindClickListeners() {
        BaseActivity.setClickListener(requireBinding().headerBinding.completeText) {
            onSelectClick(it)
        }
        BaseActivity.setClickListener(requireBinding().headerBinding.selectAllText) {
            onSelectAllClick(it)
        }
        BaseActivity.setClickListener(requireBinding().cardImage) {
            onAlbumButtonClick(it)
        }
        // The disabled-state footer is constructed with this fragment as its host and is not kept
        // in a field.
        AlbumFooterController(requireBinding().footerDisabledBinding, this)
        val photoAlbumEditFooter = PhotoAlbumEditFooter(requireBinding().footerEnabledBinding, this)
        // The edit footer receives selection changes only if the adapter is already attached at
        // this point.
        getPhotoAdapter()?.addSelectionListener(photoAlbumEditFooter)
    }

    /**
     * Taps are ignored in select mode and for fast repeat clicks; a video opens the Video module,
     * and any other item opens the Eraser module with its file wrapped as an image source.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (getPhotoAdapter()?.isSelectMode == true) {
            return
        }
        getPhotoAdapter()?.getItem(position)?.let {
            if (BaseActivity.isFastClick()) {
                return
            }
            if (it.isVideo) {
                Router.builder().module("Video")
                    .action("DefaultAction")
                    .param("ImageParcelableParameter", VideoSource.create(it.file))
                    .param("NeedCallback", false)
                    .build()
                    .call()
                return
            }
            Router.builder().module("Eraser")
                .action("DefaultAction")
                .param("ImageParcelableParameter", ImageSource.wrap(it.file))
                .param("NeedCallback", false)
                .build()
                .call()
        }
    }

    /** 进入/退出多选模式并切换标题栏与底栏。 */
    private fun onSelectClick(view: View) {
        // An empty list shows a toast and leaves select mode unchanged; otherwise the header
        // follows the new mode reported by toggleSelectMode.
        val adapter = getPhotoAdapter() ?: return
        LogUtils2.log("=====select", adapter.data.isEmpty())
        if (adapter.data.isEmpty()) {
            ToastUtils.show(R.string.album_please_select_one)
            return
        }
        val entering = adapter.toggleSelectMode()

        if (entering) {
            showSelectingHeader()
        } else {
            showNormalHeader()
        }

    }

    /** 全选或取消全选当前列表。 */
    private fun onSelectAllClick(view: View) {
        // The select-all label updates through the adapter's all-selected observer, not here.
        getPhotoAdapter()?.toggleSelectAll()
    }

    /** 打开媒体选择器导入照片。 */
    private fun onAlbumButtonClick(view: View?) {
        // Multiple selection is allowed, and the picked files go straight to importMedia.
        MediaPicker.allMedia(this).multiple()
            .withResultListener { importMedia(it) }
            .launch()
    }

    /** 同步“全选/取消全选”文案。 */
    private fun updateSelectAllText(isAllSelected: Boolean) {
        if (isAllSelected) {
            requireBinding().headerBinding.selectAllText.setText(R.string.album_unselect_all)
        } else {
            requireBinding().headerBinding.selectAllText.setText(R.string.album_select_all)
        }
    }

    /** 展示默认标题栏。 */
    private fun showNormalHeader() {
        requireBinding().headerBinding.completeText.setText(R.string.album_select)
        requireBinding().headerBinding.selectAllText.visibility = View.GONE
        requireBinding().headerBinding.backButton.visibility = View.VISIBLE
        requireBinding().footerEnabledBinding.root.visibility = View.GONE
        requireBinding().footerDisabledBinding.root.visibility = View.VISIBLE
        requireBinding().cardImage.visibility = View.VISIBLE
    }

    /** 展示选择模式标题栏（完成 + 全选）。 */
    private fun showSelectingHeader() {
        requireBinding().headerBinding.completeText.setText(R.string.album_complete)
        requireBinding().headerBinding.selectAllText.visibility = View.VISIBLE
        requireBinding().headerBinding.backButton.visibility = View.GONE
        requireBinding().footerEnabledBinding.root.visibility = View.VISIBLE
        requireBinding().footerDisabledBinding.root.visibility = View.GONE
        requireBinding().cardImage.visibility = View.GONE
    }

    /** 在加载态下执行协程，结束后关闭加载。 */
    override fun launchJob(block: suspend () -> Unit) {
        showLoading(false)
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            block()
        }.invokeOnCompletion {
            hideLoading()
        }
    }

    /**
     * Jobs run in the view lifecycle scope, so they are cancelled when the view is destroyed.
     */
    override fun launchInLifecycle(
        context: CoroutineContext,
        start: CoroutineStart,
        block: suspend CoroutineScope.() -> Unit,
    ): Job {
        return viewLifecycleOwner.lifecycleScope.launch(context, start, block)
    }

    companion object {
        /**
         * The album is stored under the same key that onContentCreated reads back.
         */
        fun newInstance(album: PhotoAlbum) : PhotoAlbumFragment{
            return PhotoAlbumFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("DEFAULT_KEY", album)
                }
            }
        }
    }

}
