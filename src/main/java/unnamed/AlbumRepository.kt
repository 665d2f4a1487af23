/*
 * Reads and writes the user's albums and their photos through one PhotoAlbumDao, moving blocking
 * queries onto Dispatchers.IO. Longer operations are handed to separate task functions, which get
 * this repository and reach the DAO through the companion's dao(). Every album write that goes
 * through notifyChanged bumps the changes counter, and observeAlbums re-queries on each bump.
 * Holder keeps one lazily built instance, and each companion getter returns that same instance.
 */
package unnamed

import com.ralbenex.codeutils.AppUtils
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.database.bean.PhotoAlbum
import com.ralbenex.database.bean.PhotoBean
import com.ralbenex.database.dao.PhotoAlbumDao
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.map
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Room-backed store of the user's albums and their photos, over [PhotoAlbumDao]. The unnamed
 * `*Task` files hold the bodies of its longer operations; they reach the DAO through [dao].
 */
class AlbumRepository(private val dao: PhotoAlbumDao) {

    /** Bumped after every write, so observers of the album list query again. */
    private val changes = MutableStateFlow(0L)

    /**
     * flatMapLatest restarts the DAO query on every counter bump and cancels the previous one; the
     * starting value 0 makes the first collection query at once.
     */
    fun observeAlbums(): Flow<List<PhotoAlbum>> = changes.flatMapLatest { dao.getAlbumsFlow() }

    suspend fun loadAlbums(): List<PhotoAlbum> = withContext(Dispatchers.IO) { dao.getAlbumsList() }

    /** Pages the albums from the database, each passed through [itemTransform]. */
    fun <T : Any> getPagingFlow(config: PagingConfig, itemTransform: suspend (PhotoAlbum) -> T): Flow<PagingData<T>> =
        Pager(config) { dao.getAlbumPagingSource() }.flow.map { data -> data.map { itemTransform(it) } }

    fun <T : Any> createPager(config: PagingConfig, itemTransform: suspend (PhotoAlbum) -> T): Flow<PagingData<T>> =
        getPagingFlow(config, itemTransform)

    suspend fun getAlbum(id: Int): PhotoAlbum? = withContext(Dispatchers.IO) { dao.findAlbumById(id) }

    /**
     * Runs on IO and leaves the lookup-or-insert to findOrCreateAlbumTask; this call alone bumps
     * no counter.
     */
    suspend fun getOrCreateAlbum(id: Int, name: String): PhotoAlbum =
        withContext(Dispatchers.IO) { findOrCreateAlbumTask(this@AlbumRepository, id, name) }

    /**
     * Passes id 0 to getOrCreateAlbum and then bumps the counter, so observeAlbums refreshes after
     * the album is stored.
     */
    suspend fun addAlbum(name: String): PhotoAlbum = getOrCreateAlbum(0, name).also { notifyChanged(this) }

    suspend fun deleteAlbum(album: PhotoAlbum) = withContext(Dispatchers.IO) { deleteAlbumTask(this@AlbumRepository, album) }

    suspend fun renameAlbum(album: PhotoAlbum, name: String): Boolean = updateAlbum(album, album.copy(albumName = name))

    /**
     * Locked exactly when a password is given; a null password unlocks the album and clears its
     * stored password.
     */
    suspend fun updateLock(album: PhotoAlbum, password: String?): Boolean =
        updateAlbum(album, album.copy(isLock = password != null, password = password))

    suspend fun updateOption(album: PhotoAlbum, sortType: Int): Boolean =
        withContext(Dispatchers.IO) { setSortTypeTask(this@AlbumRepository, album, sortType) }

    suspend fun updateAlbumInfo(album: PhotoAlbum) = withContext(Dispatchers.IO) { refreshAlbumInfoTask(this@AlbumRepository, album) }

    /**
     * addPhotos and insertPhotos both go through importPhotos, so they behave the same.
     */
    suspend fun addPhotos(album: PhotoAlbum, photos: List<PhotoBean>): Int = importPhotos(this, album, photos)

    suspend fun insertPhotos(album: PhotoAlbum, photos: List<PhotoBean>): Int = importPhotos(this, album, photos)

    /**
     * Runs in the caller's context inside coroutineScope rather than switching to IO itself.
     */
    suspend fun addPhotosToAlbums(albums: List<PhotoAlbum>, photos: List<PhotoBean>): IntArray =
        coroutineScope { importAllAlbumsTask(albums, this@AlbumRepository, photos) }

    suspend fun removePhotosFromAlbum(album: PhotoAlbum, photos: List<PhotoBean>) =
        withContext(Dispatchers.IO) { clearAlbumIdTask(this@AlbumRepository, photos, album) }

    suspend fun deletePhotos(photos: List<PhotoBean>) = withContext(Dispatchers.IO) { deletePhotosTask(this@AlbumRepository, photos) }

    fun observePhotos(album: PhotoAlbum): Flow<List<PhotoBean>> = observeAlbumPhotosFlow(this, album)

    suspend fun getAlbumPhotos(album: PhotoAlbum): List<PhotoBean> = withContext(Dispatchers.IO) { dao.findPhotos(album.uid) }

    suspend fun getPhotosByAlbum(album: PhotoAlbum): List<PhotoBean> = getAlbumPhotos(album)

    suspend fun getAllPhotos(): List<PhotoBean> = withContext(Dispatchers.IO) { dao.findAllPhotos() }

    /**
     * Unlike the suspend queries, this runs the DAO call on the calling thread; a null result
     * becomes an empty list.
     */
    fun findPhotosByName(path: String): List<PhotoBean> = dao.findPhotosByNme(path).orEmpty()

    suspend fun getThumbFile(album: PhotoAlbum): File? = withContext(Dispatchers.IO) { findCoverFileTask(this@AlbumRepository, album) }

    fun getPhotosByFileName(fileName: String): List<PhotoBean> = findPhotosByName(fileName)

    suspend fun loadThumb(album: PhotoAlbum): File? = getThumbFile(album)

    suspend fun getCoverFile(album: PhotoAlbum): File? = getThumbFile(album)

    suspend fun queryThumb(album: PhotoAlbum): File? = getThumbFile(album)

    fun queryPhotosCount(album: PhotoAlbum): Int = countPhotos(album)

    /**
     * Also blocking on the calling thread, as are modificationThumb and shootingThumb.
     */
    fun countPhotos(album: PhotoAlbum): Int = dao.getPhotosSizeByAlbumId(album.uid)

    fun modificationThumb(album: PhotoAlbum): PhotoBean? = dao.findThumbByModificationTime(album.uid)

    fun shootingThumb(album: PhotoAlbum): PhotoBean? = dao.findThumbByShootingTime(album.uid)

    /**
     * Shared by rename and lock. It writes the new row, calls album.set(updated), bumps the
     * counter and returns true. If the DAO throws, the exception propagates and nothing is
     * notified.
     */
    private suspend fun updateAlbum(album: PhotoAlbum, updated: PhotoAlbum): Boolean = withContext(Dispatchers.IO) {
        dao.updateAlbum(updated)
        album.set(updated)
        notifyChanged(this@AlbumRepository)
        true
    }

    object Holder {
        @Volatile private var repo: AlbumRepository? = null

        fun get(): AlbumRepository = repo ?: synchronized(this) {
            repo ?: AlbumRepository(TelsaTecDatabase.getDatabase(AppUtils.getApplication()).getPhotoAlbumDao()).also { repo = it }
        }

        fun getInstance(): AlbumRepository = get()
    }

    companion object {
        @get:JvmName("instanceProperty") val instance: AlbumRepository get() = Holder.get()

        fun instance(): AlbumRepository = Holder.get()

        fun getInstance(): AlbumRepository = Holder.get()

        fun dao(repo: AlbumRepository): PhotoAlbumDao = repo.dao

        /**
         * Any new counter value makes the StateFlow emit, which restarts the query in
         * observeAlbums.
         */
        fun notifyChanged(repo: AlbumRepository) {
            repo.changes.value = repo.changes.value + 1
        }

        /**
         * Returns the album that refreshAlbumTask yields; applyRulesToAlbum runs the same refresh
         * and discards that result.
         */
        suspend fun applyRules(repo: AlbumRepository, album: PhotoAlbum, vararg rules: AlbumRule): PhotoAlbum =
            refreshAlbumTask(repo, album, arrayOf(*rules))

        suspend fun applyRulesToAlbum(repo: AlbumRepository, album: PhotoAlbum, vararg rules: AlbumRule) {
            refreshAlbumTask(repo, album, arrayOf(*rules))
        }

        suspend fun refreshAlbum(repo: AlbumRepository, album: PhotoAlbum) = refreshAlbumInfoTask(repo, album)

        /**
         * Both addPhotos and insertPhotos reach insertNewPhotosTask through here, on IO.
         */
        suspend fun importPhotos(repo: AlbumRepository, album: PhotoAlbum, photos: List<PhotoBean>): Int =
            withContext(Dispatchers.IO) { insertNewPhotosTask(repo, photos, album) }

        /**
         * Sort type 0 orders by modification time; shootingPhotosFlow gives the shooting-time
         * order.
         */
        fun modificationPhotosFlow(repo: AlbumRepository, album: PhotoAlbum): Flow<List<PhotoBean>> =
            repo.dao.findPhotosByModificationTime(album.uid)

        fun shootingPhotosFlow(repo: AlbumRepository, album: PhotoAlbum): Flow<List<PhotoBean>> =
            repo.dao.findPhotosByShootingTime(album.uid)

        /** Stores [photo] (or none, as -1) as the cover of the order the album is sorted by. */
        suspend fun applyCoverPhoto(repo: AlbumRepository, album: PhotoAlbum, photo: PhotoBean?) {
            // The cover slot follows the sort order: type 0 writes modificationThumbId, and any
            // other type writes shootingThumbId.
            val id = photo?.uid ?: -1
            val updated = if (album.sortType == 0) album.copy(modificationThumbId = id) else album.copy(shootingThumbId = id)
            // With no change there is no write and no notify. For example, an album of sort type 1
            // whose shootingThumbId is already 5, given a photo with uid 5, returns here.
            if (updated == album) return
            // Unlike updateAlbum, this write runs on the caller's dispatcher.
            repo.dao.updateAlbum(updated)
            album.set(updated)
            notifyChanged(repo)
        }
    }
}
