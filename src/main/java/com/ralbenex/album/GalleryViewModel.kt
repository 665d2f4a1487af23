/*
 * Holds the state of a media picker screen as Compose state, so the UI recomposes when the media
 * type, chosen folder, dropdown visibility or selected files change. Paged file and folder flows
 * come from a MediaPagerManager that is built on first use, on an IO coroutine scope that is
 * cancelled when the ViewModel is cleared. Switching folders tells the pager the new position for
 * the current type, while refresh and onMediaChanged reload the pages. createOutputUri inserts a
 * MediaStore row for a camera capture and remembers its uri and file name for later reads.
 */
package com.ralbenex.album

import android.app.Application
import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.AndroidViewModel
import androidx.paging.PagingData

import com.ralbenex.album.datasource.bean.AllMediaFolder
import com.ralbenex.album.datasource.bean.MediaFile
import com.ralbenex.album.datasource.bean.MediaFolder

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow

import unnamed.AlbumEvents
import unnamed.AlbumRepository
import unnamed.ChangeListener
import unnamed.Logger3
import unnamed.MediaPager
import unnamed.MediaPagerManager
import unnamed.MediaType
import unnamed.StringResolver2
import unnamed.ToastUtils

class GalleryViewModel(application: Application) : AndroidViewModel(application), ChangeListener {

    /**
     * Holds the uri from the last createOutputUri call that did not throw; it is null before any
     * such call, or when the insert itself returned null.
     */
    private var outputUri: Uri? = null

    /** 配置：媒体类型、最大选择数 */
    private var currentMediaType by mutableStateOf(MediaType.IMAGE)
    /**
     * Default limit used by addSelectedFile and returned by getMaxSelectCount; setMaxSelectCount
     * stores any value, and with 0 every add shows the toast and returns false.
     */
    private var maxSelectCount: Int = 9
    /**
     * Stored by setSelectable and read back by isSelectable.
     */
    private var selectable = true

    /** 已选列表（Compose 可观察） */
    val selectedFiles: SnapshotStateList<MediaFile> by lazy { mutableStateListOf<MediaFile>() }

    /**
     * Built on first access; registering the cancel with addCloseable ties the scope to the
     * ViewModel, so jobs the pager manager launches on it stop when the ViewModel is cleared.
     */
    private val scope by lazy {
        val ioScope = CoroutineScope(Dispatchers.IO)
        // ViewModel 关闭时一并取消
        addCloseable { ioScope.cancel() }
        ioScope
    }

    /**
     * Kept as a Lazy object rather than a delegated property so onMediaChanged can call
     * isInitialized() without building the manager.
     */
    private val repositoryDelegate = lazy {
        MediaPagerManager(getApplication<Application>().contentResolver, scope)
    }

    private val repository: MediaPagerManager
        get() = repositoryDelegate.value

    val albumManager = AlbumRepository.getInstance()

    private var lastFileName: String = ""

    /**
     * Starts on an AllMediaFolder of type ALL with count 0; currentFolder below exposes the same
     * state as read-only.
     */
    private val currentFolderState by lazy {
        mutableStateOf<MediaFolder>(AllMediaFolder(MediaType.ALL, 0, null))
    }

    private val currentFolder: State<MediaFolder> = currentFolderState

    /**
     * Writes go through currentFolderState, so anything observing getCurrentFolder sees the new
     * folder.
     */
    private var selectedFolder: MediaFolder
        get() = currentFolderState.value
        set(value) {
            currentFolderState.value = value
        }

    /** 下拉面板是否显示 */
    @get:JvmName("dropdownVisibleState")
    val dropdownVisible by lazy { mutableStateOf(false) }

    /** 颜色 */
    private val primaryTextColor = Color(51, 51, 51, 222)
    private val secondaryTextColor = Color(51, 51, 51, 143)
    private val gridBackgroundColor = Color(238, 238, 238)
    private val accentColor = Color(0xFF3D73FF)
    private val dividerColor = Color(213, 213, 213)

    fun getMediaType(): MediaType {
        return currentMediaType
    }

    /**
     * Must run inside a composition because stringResource reads resources there; IMAGE and VIDEO
     * labels come from resources, while GIF and ALL use fixed text.
     */
    @Composable
    fun getMediaType(type: MediaType): String {
        return when (type) {
            MediaType.IMAGE -> stringResource(R.string.album_image)
            MediaType.VIDEO -> stringResource(R.string.album_video)
            MediaType.GIF -> "GIF"
            MediaType.ALL -> "All"
        }
    }

    /** 文件分页 */
    @Stable
    fun getPagedFiles(type: MediaType): Flow<PagingData<MediaFile>> =
        repository.pagedFiles(type)

    /** 文件夹分页（相册面板） */
    @Stable
    fun getPagedFolders(type: MediaType): Flow<PagingData<MediaFolder>> =
        repository.pagedFolders(type)

    fun setLastFileName(fileName: String) {
        this.lastFileName = fileName
    }

    fun setMediaType(mediaType: MediaType) {
        // Picking the current type again leaves the dropdown as it is; only a different type
        // closes it.
        if (mediaType == currentMediaType) {
            return
        }
        dropdownVisible.value = false
        currentMediaType = mediaType
    }

    fun setMaxSelectCount(count: Int) {
        this.maxSelectCount = count
    }

    fun setSelectable(selectable: Boolean) {
        this.selectable = selectable
    }

    fun isSelectable(): Boolean = selectable

    fun getCurrentFolder(): State<MediaFolder> {
        return currentFolder
    }

    /** 切换文件夹；与当前文件夹相同时只收起下拉面板 */
    fun selectFolder(folder: MediaFolder?) {
        if (folder == null) {
            return
        }
        // Folders count as the same by bucketId alone, so a different object with the same id only
        // closes the panel.
        if (folder.bucketId == selectedFolder.bucketId) {
            dropdownVisible.value = false
            return
        }
        selectedFolder = folder
        dropdownVisible.value = false
        // The pager is moved for the current media type; the selected files are kept across the
        // folder change.
        repository.setPagePosition(currentMediaType, folder.bucketId)
    }

    fun toggleDropdown() {
        val visible = dropdownVisible.value
        dropdownVisible.value = !visible
    }

    /** 加入已选列表，已达上限时提示并返回 false */
    fun addSelectedFile(file: MediaFile, maxCount: Int = maxSelectCount): Boolean {
        // The limit checked is maxCount, which defaults to the field maxSelectCount.
        // Duplicates are not rejected, so the same file can be added twice.
        if (selectedFiles.size >= maxCount) {
            ToastUtils.show(
                getApplication<Application>(),
                StringResolver2.getString(R.string.album_max_selected, maxCount),
                Toast.LENGTH_SHORT
            )
            return false
        }
        return selectedFiles.add(file)
    }

    /** 仓库已创建时才刷新 */
    override fun onMediaChanged() {
        // A media change that arrives before any pages were requested does nothing, so the
        // callback never builds the manager.
        if (repositoryDelegate.isInitialized()) {
            repository.refresh()
        }
    }

    fun refresh() {
        repository.refresh()
        // Only this path bumps the shared refreshCount on AlbumEvents; onMediaChanged reloads
        // without it.
        AlbumEvents.refreshCount += 1
    }

    /** State of the partial media access tip. */
    val config: MediaPager by lazy { MediaPager.create() }

    /** After the user asked to widen the media access: the grants are read again and the pages reload. */
    fun addMoreInvalidate() {
        // The grants are read again before the reload so the pages reflect the new access.
        config.reload(getApplication())
        refresh()
    }

    /** 在 DCIM/Camera 下预建输出文件，失败返回 null */
    fun createOutputUri(): Uri? {
        try {
            val uri: Uri?
            if (currentMediaType == MediaType.VIDEO) {
                val values = ContentValues()
                // The name is built from the current time in milliseconds and stored before the
                // insert, so lastFileName changes even if the insert fails or returns null.
                lastFileName = "TelsaTec_" + System.currentTimeMillis() + ".mp4"
                values.put("_display_name", lastFileName)
                values.put("mime_type", "video/mp4")
                // relative_path is set only on API 29 and above; older versions insert the row
                // without a path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put("relative_path", Environment.DIRECTORY_DCIM + "/Camera")
                }
                uri = getApplication<Application>().contentResolver
                    .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
            } else {
                val values = ContentValues()
                lastFileName = "TelsaTec_" + System.currentTimeMillis() + ".jpg"
                values.put("_display_name", lastFileName)
                values.put("mime_type", "image/jpeg")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put("relative_path", Environment.DIRECTORY_DCIM + "/Camera")
                }
                uri = getApplication<Application>().contentResolver
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            }
            outputUri = uri
            return uri
        } catch (e: Exception) {
            // Any exception is logged and null is returned; outputUri keeps its previous value in
            // that case.
            Logger3.error("test_", e)
            return null
        }
    }

    fun isSameFolder(mediaFolder: MediaFolder?,other: MediaFolder): Boolean {
        // A null first folder never matches.
        if (mediaFolder == null) {
            return false
        }
        return mediaFolder.bucketId == other.bucketId
    }

    fun getPrimaryTextColor(): Color {
        return primaryTextColor
    }

    fun getSecondaryTextColor(): Color {
        return secondaryTextColor
    }

    fun getGridBackgroundColor(): Color {
        return gridBackgroundColor
    }

    fun getAccentColor(): Color {
        return accentColor
    }

    fun getDividerColor(): Color {
        return dividerColor
    }

    fun getDropdownVisible(): MutableState<Boolean> {
        return dropdownVisible
    }

    fun getMaxSelectCount(): Int {
        return maxSelectCount
    }

    fun getLastFileName(): String {
        return lastFileName
    }

    fun getOutputUri(): Uri? {
        return outputUri
    }

    fun getFolderName(mediaFolder: MediaFolder?): String {
        // A null folder or a null display name both give an empty string.
        return mediaFolder?.displayName?:""
    }

    /**
     * 格式化视频时长（单位：毫秒）
     * @param file 视频文件（for MediaFile）
     */
    @Stable
    fun formatDuration(file: MediaFile?): String {
        file ?: return "00:00"
        val duration = file.duration
        // For 125000 ms this gives 125 s, 2 minutes and 5 seconds, so "02:05"; minutes are not
        // capped at 60, so 3725000 ms gives "62:05".
        val totalSec = duration / 1000
        val min = totalSec / 60
        val sec = totalSec % 60
        return String.format(Locale.US, "%02d:%02d", min, sec)
    }

}
