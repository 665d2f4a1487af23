/*
 * Keeps recently used images and videos as LitePal rows, each holding a file path, a video flag
 * and a Uri flattened to bytes through a Parcel. Records come in through addFromUri or saveBitmap,
 * and saveBitmap first writes the image into the app's Recent directory. getUri later rebuilds the
 * Uri from the stored bytes or, failing that, from the path. Every save, delete and clearAll
 * raises a shared flag that consumeChange reports once and then clears.
 */
package com.ralbenex.telsatec.database.bean

import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcel
import androidx.annotation.Keep
import androidx.annotation.WorkerThread
import com.ralbenex.codeutils.AppUtils
import com.tencent.mmkv.MMKV
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.litepal.LitePal
import org.litepal.annotation.Column
import org.litepal.crud.LitePalSupport
import unnamed.AppFeatures
import unnamed.FileUtils
import unnamed.LogUtils2
import unnamed.PreferenceDelegates
import unnamed.UriUtils

@Deprecated("")
@Keep
class RecentBean(
    @Column(unique = true) private var path: String?,
    private var isVideo: Boolean
) : LitePalSupport() {
    /**
     * Not a column: this is a cache that getUri rebuilds, while uriData is the persisted form.
     */
    @Column(ignore = true)
    private var uri: Uri? = null
    private var id: Int = 0
    /**
     * Bytes from Uri.writeToParcel plus marshall, or null when no Uri was set.
     */
    private var uriData: ByteArray? = null

    /**
     * True only when the parent directory is the app's Recent directory, which is where saveBitmap
     * writes; a null path gives false.
     */
    private fun isAppFile(): Boolean {
        return path?.let {
            val file = File(it)
            file.getParentFile() == FileUtils.getAppDir(DIR_NAME)
        } ?: false
    }

    override fun delete(): Int {
        HAS_CHANGE = true
        val deletingPath = path
        // Only files inside the Recent directory are removed from disk, so records pointing at
        // media elsewhere lose just their row.
        if (isAppFile()) {
            deletingPath?.let {
                FileUtils.delete(it)
            }
        }
        return super.delete()
    }

    fun getId(): Int {
        return this.id
    }

    fun getPath(): String? {
        return this.path
    }

    fun getUri(): Uri? {
        if (uri == null) {
            uriData?.let {
                try {
                    val parcel = Parcel.obtain()
                    parcel.unmarshall(it, 0, it.size)
                    // unmarshall leaves the read position at the end, so it must go back to 0
                    // before the Uri is read.
                    parcel.setDataPosition(0)
                    uri = Uri.CREATOR.createFromParcel(parcel)
                    parcel.recycle()
                } catch (e: java.lang.Exception) {
                    AppFeatures.reportException(e)
                }
            }
        }

        // Fallback from the path: app files get their Uri from UriUtils, and other files are
        // looked up as video or image by isVideo. Only those last two go through setUri, which
        // also refreshes uriData in memory without saving it. Any exception leaves the result
        // null.
        if (uri == null) {
            path?.let {
                try {
                    val file = File(it)
                    if (isAppFile()) {
                        uri = UriUtils.toUri(file)
                    } else if (isVideo) {
                        setUri(FileUtils.getVideoUri(file, AppUtils.getApplication()))
                    } else {
                        setUri(FileUtils.getImageUri(file, AppUtils.getApplication()))
                    }
                } catch (e: java.lang.Exception) {
                    AppFeatures.reportException(e)
                }

            }
        }
        return uri
    }

    fun isVideo(): Boolean {
        return this.isVideo
    }

    override fun save(): Boolean {
        // The flag is raised before saving, so consumeChange reports a change even if the save
        // fails.
        HAS_CHANGE = true
        return super.save()
    }

    /**
     * Copies path, video flag and Uri bytes from a row of the older table. The id is not copied,
     * so the migrated row gets its own id.
     */
    fun set(oldBean: com.ror.removal.database.bean.RecentBean): RecentBean = apply {
        this.path = oldBean.getPath()
        this.isVideo = oldBean.isVideo()
        this.uriData = oldBean.getUriData()
    }

    fun setId(id: Int): RecentBean = apply {
        this.id = id
    }

    fun setPath(path: String?): RecentBean = apply {
        this.path = path
    }

    fun setUri(uri: Uri?): RecentBean {
        this.uri = uri
        if (uri == null) {
            uriData = null
        } else {
            // If marshalling throws, uri has already been replaced while uriData keeps its earlier
            // bytes.
            try {
                val parcel = Parcel.obtain()
                uri.writeToParcel(parcel, 0)
                uriData = parcel.marshall()
                parcel.recycle()
            } catch (e: java.lang.Exception) {
                AppFeatures.reportException(e)
            }

        }
        return this
    }

    fun setVideo(isVideo: Boolean): RecentBean = apply {
        this.isVideo = isVideo

    }

    override fun toString(): String {
        return "RecentBean(path=${path}, isVideo=${isVideo}, id=${id}, " +
                "uriData=${uriData?.let { it.contentToString() }}, " +
                "uri=${uri})"

    }

    companion object {
        private const val DIR_NAME = "Recent"
        private const val MIGRATE_KEY = "RECENT_BEAN_MIGRATE_KEY"
        /**
         * Shared by all instances and kept only in memory, so it starts as false in each process.
         */
        private var HAS_CHANGE: Boolean = false
        /**
         * Kept in the default MMKV instance under MIGRATE_KEY, so the migration state survives
         * restarts.
         */
        private var isMigrated: Boolean by PreferenceDelegates.GenericDelegate(
            MMKV.defaultMMKV(),
            MIGRATE_KEY,
            false,
            Boolean::class.javaObjectType
        )

        /**
         * Returns true once per batch of changes, because the first call after a change clears the
         * flag.
         */
        fun consumeChange(): Boolean {
            return if (HAS_CHANGE) {
                HAS_CHANGE = false
                true
            } else false
        }


        @WorkerThread
        fun addFromUri(uri: Uri?, isVideo: Boolean) {
            if (uri == null) return
            // The path is null when the Uri maps to no file, and the row is still saved with the
            // Uri bytes.
            val path = UriUtils.toFile(uri)?.absolutePath
            RecentBean(path, isVideo).setUri(uri).save()
        }

        fun clearAll() {
            // The flag is raised before the deletes, so it is set even if they throw. If deleteAll
            // throws, the directory stays.
            HAS_CHANGE = true
            try {
                LitePal.deleteAll(RecentBean::class.java)
                FileUtils.deleteDir(FileUtils.getAppDir(DIR_NAME))
            } catch (e: java.lang.Exception) {
                AppFeatures.reportException(e)
            }
        }


        @WorkerThread
        fun saveBitmap(bitmap: Bitmap?, name: String?, isExtension: Boolean = false, isPng: Boolean = true): Boolean {
            var success = false
            if (bitmap == null || bitmap.isRecycled) return success

            runCatching {
                val dir = FileUtils.getAppDir(DIR_NAME)
                // Example: a null name with isExtension true and isPng false gives "<current
                // millis>.jpg"; with isExtension false there is no suffix.
                val baseName = name ?: System.currentTimeMillis().toString()
                val fileName = if (isExtension) {
                    "$baseName${if (isPng) ".png" else ".jpg"}"
                } else {
                    baseName
                }
                val file = File(dir, fileName)

                val format = if (isPng) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG

                FileOutputStream(file).use { outputStream ->
                    bitmap.compress(format, 100, outputStream)
                    outputStream.flush()
                }

                // success only reflects that nothing threw.
                RecentBean(file.absolutePath, false).save()
            }.onSuccess {
                success = true
            }
            return success
        }

        // Copies the records of the old bean table once, then loads all records.
        suspend fun migrateAndLoad(): List<RecentBean> = withContext(Dispatchers.IO) {
            // The flag is set only after the copy, so an exception in findAll or saveAll causes a
            // retry on the next call. An empty old table still marks the migration as done.
            if (!isMigrated) {
                if (AppFeatures.isDebugBuildCached()) {
                    LogUtils2.e2("test_Recent", "开始迁移谷歌数据")
                }
                val old = LitePal.findAll(com.ror.removal.database.bean.RecentBean::class.java)
                if (AppFeatures.isDebugBuildCached()) {
                    LogUtils2.e2("test_Recent", old)
                }
                if (!old.isNullOrEmpty()) {
                    val converted = old.map { RecentBean(null, false).set(it) }
                    LitePal.saveAll(converted)
                }
                if (AppFeatures.isDebugBuildCached()) {
                    LogUtils2.e2("test_Recent", "数据迁移成功")
                }
                isMigrated = true
            }
            val list = LitePal.findAll(RecentBean::class.java)
            // Callers always get a non-null list.
            if (!list.isNullOrEmpty()) list else ArrayList()
        }
    }
}
