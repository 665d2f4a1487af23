/*
 * Keeps copies of images in a "recent content" album whose uid is cached in memory and in MMKV
 * under RecentContent. fetchRecentAlbum gets or creates that album and saves the uid when it
 * changes. importRecentUri launches background work that opens the uri's stream and hands it to
 * saveRecentContent. That method picks a free file name in AppPaths.albumDir, copies the bytes and
 * adds a PhotoBean to the album. Failures are logged, not rethrown.
 */
package unnamed

import android.net.Uri
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ralbenex.album.R
import com.ralbenex.commont.source.MediaSource
import com.ralbenex.database.bean.PhotoAlbum
import com.ralbenex.database.bean.PhotoBean
import com.tencent.mmkv.MMKV
import java.io.File
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object RecentContentManager {

    const val RECENT_KEY = "RecentContent"
    /**
     * Stays -1 until read from MMKV or set, and is passed to getOrCreateAlbum as the uid to look
     * for.
     */
    private var recentUid = -1

    init {
        recentUid = MMKV.defaultMMKV().getInt(RECENT_KEY, -1)
    }

    suspend fun fetchRecentAlbum() : PhotoAlbum {
        val recent =
            AlbumRepository.getInstance().getOrCreateAlbum(recentUid, StringResolver2.getString(R.string.album_recent_content))
        // On first run the stored -1 finds nothing and a new album is created. Its uid differs, so
        // it is saved and later calls reuse it.
        if (recent.uid!=recentUid) {
            MMKV.defaultMMKV().putInt(RECENT_KEY, recent.uid)
            recentUid = recent.uid
        }
        return recent
    }

    fun getRecentUid() = recentUid

    /**
     * Updates memory only; the next process start reads the MMKV value again.
     */
    fun setRecentUid(uid: Int) {
        this.recentUid = uid
    }

    /**
     *  加入最近內容
     */
    fun importRecentUri(
        uri: Uri,
        isEdited : Boolean
    ) {
        // Runs on the process lifecycle scope, so the work is not tied to the caller's screen and
        // this function returns at once.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            try {
                val type = if (!isEdited) 1 else 2
                val source = MediaSource.create(type,uri)
                // A null file, name or stream ends the job silently, without logging.
                val file = UriUtils.uriToFile(uri)?:return@launch
                val bitmapName = file.name?:return@launch
                val stream = source.getInputStream()?:return@launch
                // use closes the stream even when saving throws.
                stream.use { saveRecentContent(it,bitmapName) }
            } catch (e: Exception) {
                LogUtils2.log("test_", "添加最近内容失败", e)
            }
        }
    }


    /**
     * Only the last dot splits: "a.jpg" with 2 gives "a_2.jpg", "a.b.jpg" gives "a.b_2.jpg" and
     * "a" gives "a_2".
     */
    fun makeUniqueName(name: String, id: Int): String {
        val index = name.lastIndexOf('.')
        return if (index == -1) {
            "${name}_$id"
        } else {
            val left = name.substring(0, index)
            val right = name.substring(index + 1, name.length)
            "${left}_$id.$right"
        }
    }

    fun getRecentFile(name: String): File {
        // Kept with the albums' copies, where AlbumValidator.photoFile looks for a photo's file.
        val dir = AppPaths.albumDir
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return File(dir,name)
    }

    suspend fun saveRecentContent(stream: InputStream, name: String) {
        try {
            val dic = fetchRecentAlbum()
            var uniqueName = name
            var id = 1
            var file = getRecentFile(uniqueName)
            // 檔名已存在時加上序號
            while (file.exists()) {
                uniqueName = makeUniqueName(name,id)
                file = getRecentFile(uniqueName)
                id += 1
            }
            withContext(Dispatchers.IO) {
                file.outputStream().use {
                    StreamUtils.copy(stream, it)
                    it.flush()
                }
            }
            // lastModified is read after the copy, so it reflects the written file.
            val photoBean = PhotoBean(
                0,
                uniqueName,
                dic.uid,
                file.lastModified(),
                0L,
                uniqueName,
            )
            AlbumRepository.getInstance().addPhotos(dic,listOf(photoBean))
            LogUtils2.log("test_", "添加最近内容成功", uniqueName)
        } catch (e: Exception) {
            // Errors from fetching the album, copying or inserting end here, so they never reach
            // importRecentUri's catch.
            LogUtils2.log("test_", e)
        }
    }

}
