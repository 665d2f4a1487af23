/*
 * Manages one uuid's files in object storage together with a JSON index of them, a FilesBean
 * stored as TelsaTec/<uuid>/<uuid>.json. Each public suspend operation takes a per-instance Mutex
 * and loads the index once through loadFilesBean. It then acts on the storage objects and writes
 * the changed index through updateConfig, which swaps the in-memory filesBean only after the
 * remote write succeeds. Upload and single delete report their outcomes as UploadResult values,
 * while fetchFilesBean and deleteAllFiles let load errors propagate. The companion keeps a
 * process-wide cache of CloudApi objects per uuid, built by CloudServiceFactory.
 */
package com.ralbenex.telsatec.clound

import android.webkit.MimeTypeMap
import com.ralbenex.telsatec.clound.bean.FileBean
import com.ralbenex.telsatec.clound.bean.FilesBean
import com.google.gson.Gson
import java.io.File
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException
import unnamed.CloudApi
import unnamed.LogUtils2
import unnamed.CloudServiceFactory
import unnamed.OssStorage
import unnamed.TelsaTecApi
import unnamed.Preconditions3
import unnamed.RetrofitFactory

/**
 * Paths are computed from uuid on every access, so reassigning uuid sends later storage calls
 * elsewhere but leaves filesBean and initialized as they were.
 */
class CloudManager(
    var uuid: String,
    private val ossRepository: OssStorage
) : CloudApi {

    companion object {
        private const val TAG = "CloudManager"
        private const val APP_NAME = "TelsaTec"
        private const val BASE_URL = "https://cloud-storage.example/"

        /**
         * One CloudApi per uuid, read and written only inside getInstance's synchronized block; no
         * code here removes entries.
         */
        private var instances: MutableMap<String, CloudApi> = mutableMapOf()

        /**
         * Kotlin's lazy defaults to synchronized initialization, so concurrent first readers of
         * client share one CloudServiceFactory.
         */
        private val clientLazy = lazy { createClient() }
        private fun createClient(): CloudServiceFactory = CloudServiceFactory()
        val client: CloudServiceFactory get() = clientLazy.value
        /**
         * Locks on the companion object, so two threads asking for the same uuid get the same
         * instance. On a hit the first lookup returns at once; on a miss getOrPut calls
         * client.create and stores the result. For example, two calls with "abc" create the
         * instance once and log reuse once.
         */
        fun getInstance(uuid: String): CloudApi {
            synchronized(this) {
                instances[uuid]?.let {
                    LogUtils2.info(TAG, "Reusing existing instance for UUID: $uuid")
                    return it
                }
                return instances.getOrPut(uuid) {
                    val instance = client.create(uuid)
                    LogUtils2.info(TAG, "Created new instance for UUID: $uuid", instance)
                    instance
                }
            }
        }
    }

    /**
     * SimpleDateFormat is not thread-safe; it is used only inside updateConfig, which runs under
     * mutex, so formatting for one instance is serialized.
     */
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    /**
     * Guards filesBean and initialized for uploadFile, fetchFilesBean, delete and deleteAllFiles.
     * Mutex is not reentrant, so the private helpers called under it (loadFilesBean, doUploadFile,
     * updateConfig) must not lock it again.
     */
    private val mutex = Mutex()
    private val gsonLazy = lazy { createGson() }
    private val apiLazy = lazy { createApi() }

    /**
     * Set once the index is parsed or found absent; deleteAllFiles clears it so the next operation
     * reloads from storage.
     */
    private var initialized = false
    /**
     * Starts as the default index and is only ever replaced whole: by a parsed load, by
     * updateConfig after a successful write, or by deleteAllFiles.
     */
    private var filesBean: FilesBean = FilesBean.getDefault()

    /**
     * For uuid "abc" this is "TelsaTec/abc", the folder passed to both file and index uploads.
     */
    private val rootPath get() = "$APP_NAME/$uuid"

    /**
     * Object key used by delete, e.g. "a.jpg" under uuid "abc" gives "TelsaTec/abc/a.jpg".
     */
    private fun getRemotePath(fileName: String): String = "$rootPath/$fileName"

    /**
     * For uuid "abc" this is "TelsaTec/abc/abc.json", the same key loadFilesBean checks.
     */
    val configPath get() = "$rootPath/$uuid.json"


    private val api get() = apiLazy.value
    private val gson get() = gsonLazy.value

    private fun createGson(): Gson = Gson()
    private fun createApi(): TelsaTecApi =
        RetrofitFactory.getRetrofit(BASE_URL).create(TelsaTecApi::class.java)


    override suspend fun uploadFile(file: File): UploadResult = mutex.withLock {
        doUploadFile(file)
    }

    /**
     * Loads the index if needed and returns a copy taken while holding the lock; unlike upload and
     * delete, any load exception reaches the caller.
     */
    override suspend fun fetchFilesBean(): FilesBean = mutex.withLock {
        loadFilesBean()
        filesBean.copy()
    }

    /**
     * Reads without the lock and without loading, so before the first load it returns the default
     * index, and it hands out the live reference, not a copy.
     */
    override fun getFilesBean(): FilesBean = filesBean


    /**
     * Order is: validate, ensure the index is loaded, find the entry by exact file name, delete
     * the storage object, then drop the entry from the index. Any throw from the object deletion
     * or the index write is returned as Failure, and the index changes only after the object
     * deletion returns.
     */
    suspend fun delete(fileName: String?): UploadResult {
        return mutex.withLock {
            if (fileName.isNullOrEmpty()) {
                return@withLock UploadResult.Failure(IllegalArgumentException("File name cannot be empty."))
            }
            // The lookup needs the loaded list. A load error is caught here and returned as
            // Failure.
            if (!initialized) {
                try {
                    loadFilesBean()
                } catch (e: Exception) {
                    LogUtils2.error(TAG, "Failed to get FilesBean: ${e.message}", e)
                    return@withLock UploadResult.Failure(e)
                }
            }
            // Only names already in the index can be deleted; an object present in storage but
            // absent from the list gives Failure here.
            val fileBean = filesBean.list.firstOrNull { it.fileName == fileName }
            if (fileBean == null) {
                LogUtils2.warn(TAG, "File not found: $fileName")
                return@withLock UploadResult.Failure(IllegalArgumentException("File not found: $fileName"))
            }
            try {
                ossRepository.deleteObject(getRemotePath(fileName))
                LogUtils2.info(TAG, "Delete successful: $fileName")

                updateConfig { it.removeFile(fileName) }

                UploadResult.Success(fileName, "")

            } catch (e: Throwable) {
                LogUtils2.error(TAG, "Delete failed: ${e.message}", e)
                UploadResult.Failure(e)
            }
        }

    }


    /**
     * Returns at once when initialized, so the index is fetched at most once until deleteAllFiles
     * clears the flag. Existence is checked through ossRepository, but the content is read through
     * the HTTP api. A missing index, whether reported by the existence check or by a 404
     * NoSuchKey, keeps filesBean as it was and marks it loaded. Other HTTP errors and parse errors
     * propagate with initialized still false, so the next call tries again.
     */
    private suspend fun loadFilesBean() {
        if (initialized) {
            return
        }
        // If Preconditions3.fail returns, the method returns without setting initialized, so every
        // later call checks again.
        if (uuid.isEmpty()) {
            Preconditions3.fail("UUID must be set before initialization.")
            return
        }

        var uploadSuccess = false
        val fileUuid = "$uuid.json"

        // 不需要try-catch 错误会跑到父函数 加载错误
        if (ossRepository.doesObjectExist("$rootPath/$fileUuid")) {
            try {
                val responseBody = api.fetchRetouchFile(uuid, fileUuid)
                // use closes the response body even when Gson throws while parsing.
                responseBody.use { body ->
                    val reader = InputStreamReader(body.byteStream(), Charsets.UTF_8)
                    filesBean = gson.fromJson(reader, FilesBean::class.java)
                    uploadSuccess = true
                }
            } catch (e: HttpException) {
                // A 404 whose error body mentions NoSuchKey is handled like the absent-index
                // branch below: filesBean is kept and marked loaded. Any other 404 or any other
                // status is rethrown.
                if (e.code() == 404) {
                    val errorBody = e.response()?.errorBody()?.string()
                    if (errorBody != null && errorBody.contains("NoSuchKey")) {
                        LogUtils2.warn(TAG, "File not found, initializing with default FilesBean.")
                        uploadSuccess = true
                        initialized = true
                        return
                    } else {
                        //  报错404错误不正确
                        throw e
                    }
                } else {
                    throw e
                }
            }
        } else {
            LogUtils2.warn(TAG, "FilesBean not found, initializing with default FilesBean.")
            initialized = true
            return
        }

        // Log with the current log settings and restore the previous ones afterwards
        val methodCount = LogUtils2.settings.methodCount
        val methodOffset = LogUtils2.settings.methodOffset
        // Only when logging is enabled: logs the entry count and then each entry on its own line.
        if (LogUtils2.settings.isEnabled) {
            val previousMethodCount: Int
            val previousMethodOffset: Int
            synchronized(LogUtils2.settings) {
                previousMethodCount = LogUtils2.settings.methodCount
                previousMethodOffset = LogUtils2.settings.methodOffset
            }
            LogUtils2.settings.methodCount = methodCount
            LogUtils2.settings.methodOffset = methodOffset
            try {
                LogUtils2.info(TAG, "FilesBean initialized", filesBean.list.size)

                filesBean.list.forEachIndexed { index, fileBean ->
                    LogUtils2.info(TAG, "FileBean[$index]: $fileBean")
                }
            } finally {
                synchronized(LogUtils2.settings) {
                    // The saved values are put back only if both fields still hold what this
                    // method set, so a change made meanwhile by another thread is kept.
                    if (LogUtils2.settings.methodCount == methodCount && LogUtils2.settings.methodOffset == methodOffset) {
                        LogUtils2.settings.methodCount = previousMethodCount
                        LogUtils2.settings.methodOffset = previousMethodOffset
                    }
                }
            }
        }

        // uploadSuccess is true here only after Gson parsed the body, since every other path
        // returned or threw above.
        initialized = uploadSuccess
    }


    /**
     * Check order: the local file exists, the index is loaded, the name is not yet listed, upload,
     * then record the file in the index. A load failure becomes Failure before anything is
     * uploaded.
     */
    private suspend fun doUploadFile(file: File): UploadResult {
        if (!file.exists()) {
            return UploadResult.Failure(IllegalArgumentException("File does not exist: ${file.absolutePath}"))
        }
        if (!initialized) {
            try {
                loadFilesBean()
            } catch (e: Exception) {
                LogUtils2.error(TAG, "Failed to get FilesBean: ${e.message}", e)
                return UploadResult.Failure(e)
            }
        }
        val fileName = file.name

        // 已存在则直接返回重复上传
        if (filesBean.list.any { it.fileName == fileName }) {
            // TODO 文档 重复上传 说明
            LogUtils2.warn(TAG, "File already exists: $fileName")
            // Duplicates are judged by file.name only, so two local files with the same name in
            // different folders count as a repeat, and the second is not uploaded.
            return UploadResult.RepeatUpload
        }

        val result = try {
            // Inside this try, file names the upload result and shadows the parameter. A null
            // result makes requireNotNull throw IllegalArgumentException, which ends up as
            // Failure. getMediaType below still receives the local File, because this val is
            // scoped to the try.
            val file = requireNotNull(ossRepository.uploadFile(
                file = file,
                folder = rootPath
            ))
            UploadResult.Success(file.objectKey, file.url)
        } catch (e: Throwable) {
            UploadResult.Failure(e)
        }

        return when (result) {
            is UploadResult.Failure -> {
                LogUtils2.error(TAG, "Upload failed: ${result.error.message}", result.error)
                result
            }

            is UploadResult.Success -> {
                try {
                    LogUtils2.info(TAG, "Upload successful: ${result.key}")
                    // If the index write still fails after its retries, the uploaded object stays
                    // in storage and the caller gets Failure with filesBean unchanged.
                    updateConfig {
                        it.addFile(FileBean(result.key, fileName, getMediaType(file)))
                    }
                    UploadResult.Success(result.key, result.presignedUrl)
                } catch (e: Throwable) {
                    UploadResult.Failure(e)
                }
            }

            // The try above yields only Success or Failure; this branch keeps the when expression
            // exhaustive.
            UploadResult.RepeatUpload -> result
        }
    }


    /**
     * Works on a copy of filesBean with a fresh updateTime, lets function edit that copy, and
     * publishes it only after the upload to TelsaTec/<uuid>/<uuid>.json succeeds, so a failed
     * write leaves filesBean untouched. Callers must hold mutex.
     */
    private suspend fun updateConfig(
        retryCount: Int = 3,
        function: suspend (FilesBean) -> Unit
    ) {
        val newFilesBean = filesBean.copy().apply {
            updateTime = dateFormat.format(System.currentTimeMillis())
        }
        function(newFilesBean)

        // isSameContent ignores updateTime, so an edit that leaves rootUri, creatTime and the list
        // equal writes nothing.
        if (isSameContent(filesBean, newFilesBean)) {
            LogUtils2.info(TAG, "No changes detected, skipping update.")
            return
        }

        val objectContent = gson.toJson(newFilesBean)
        val localFileName = "$uuid.json"
        var retryCountAttempt = 0

        // With the default retryCount of 3 this makes up to four uploads. Failures at counters 0,
        // 1 and 2 retry immediately with no delay; a failure at counter 3 rethrows the last
        // exception.
        while (true) {
            try {
                ossRepository.uploadString(
                    text = objectContent,
                    folder = rootPath,
                    filename = localFileName
                )
                filesBean = newFilesBean
                LogUtils2.info(TAG, "Config updated successfully")
                return
            } catch (e: Exception) {
                LogUtils2.error(TAG, "updateConfig failed : ${e.message},times:$retryCountAttempt", e)
                if (retryCountAttempt < retryCount) {
                    retryCountAttempt++
                    LogUtils2.info(TAG, "Retrying updateConfig... Attempt: $retryCountAttempt")
                } else {
                    LogUtils2.error(TAG, "Failed to update config after $retryCount attempts.")
                    throw e
                }
            }
        }
    }

    /**
     * Maps a file to a coarse category from its extension. For example, "Clip.MP4" gives "mp4",
     * MIME "video/mp4" and result "video", while "doc.pdf" gives "application/pdf" and result
     * "application". An unknown or missing extension yields null and then "unknown".
     */
    private fun getMediaType(file: File): String {
        val fileExtension = file.extension.lowercase(Locale.ROOT)
        // Any throw from MimeTypeMap is treated like an unknown extension.
        val mediaType = try {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
        } catch (e: Throwable) {
            null
        }

        // Log with the current log settings and restore the previous ones afterwards
        val methodCount = LogUtils2.settings.methodCount
        val methodOffset = LogUtils2.settings.methodOffset
        if (LogUtils2.settings.isEnabled) {
            val previousMethodCount: Int
            val previousMethodOffset: Int
            synchronized(LogUtils2.settings) {
                previousMethodCount = LogUtils2.settings.methodCount
                previousMethodOffset = LogUtils2.settings.methodOffset
            }
            LogUtils2.settings.methodCount = methodCount
            LogUtils2.settings.methodOffset = methodOffset
            try {
                LogUtils2.info(TAG, "File type: $fileExtension, MIME type: $mediaType", LogUtils2)
            } finally {
                synchronized(LogUtils2.settings) {
                    if (LogUtils2.settings.methodCount == methodCount && LogUtils2.settings.methodOffset == methodOffset) {
                        LogUtils2.settings.methodCount = previousMethodCount
                        LogUtils2.settings.methodOffset = previousMethodOffset
                    }
                }
            }
        }

        mediaType?.let {
            return when {
                it.startsWith("image/") -> "img"
                it.startsWith("video/") -> "video"
                it.startsWith("audio/") -> "audio"
                else -> {
                    // Other MIME types keep only their top-level part before the slash.
                    it.split("/").getOrNull(0) ?: "unknown"
                }
            }
        } ?: return "unknown"
    }

    /**
     * Compares rootUri, creatTime and the list, but not updateTime. A null list compares like an
     * empty one, and entries are compared pairwise with equals, so a reordered list counts as
     * changed.
     */
    private fun isSameContent(
        oldContent: FilesBean,
        newContent: FilesBean
    ): Boolean {
        if (oldContent.rootUri != newContent.rootUri) {
            return false
        }
        if (oldContent.creatTime != newContent.creatTime) {
            return false
        }
        var oldList = oldContent.list ?: listOf()
        var newList = newContent.list ?: listOf()
        if (oldList.size != newList.size) {
            return false
        }
        for (i in oldList.indices) {
            if (oldList[i] != newList[i]) {
                return false
            }
        }
        return true
    }

    /**
     * Load errors propagate. When the list is empty, nothing is deleted, including the index
     * object. Otherwise the index key and every entry's imgUri are deleted in one batch. filesBean
     * is then reset to the default and initialized is cleared, whatever the returned result
     * contains, so the next call reloads from storage.
     */
    override suspend fun deleteAllFiles() {
        mutex.withLock {
            loadFilesBean()
            if (filesBean.list.isEmpty()) {
                LogUtils2.warn(TAG, "No files to delete.")
                return@withLock
            }
            val list: MutableList<String> = mutableListOf(configPath)
            filesBean.list.forEach {
                list.add(it.imgUri)
            }
            val result = ossRepository.deleteMultiple(list)
            filesBean = FilesBean.getDefault()
            initialized = false

            // Log with the current log settings and restore the previous ones afterwards
            val methodCount = LogUtils2.settings.methodCount
            val methodOffset = LogUtils2.settings.methodOffset
            if (LogUtils2.settings.isEnabled) {
                val previousMethodCount: Int
                val previousMethodOffset: Int
                synchronized(LogUtils2.settings) {
                    previousMethodCount = LogUtils2.settings.methodCount
                    previousMethodOffset = LogUtils2.settings.methodOffset
                }
                LogUtils2.settings.methodCount = methodCount
                LogUtils2.settings.methodOffset = methodOffset
                try {
                    // The deleted and failed object lists are only logged here, never checked.
                    LogUtils2.debug(TAG, "deleteAllFiles: result = ${result}", list, result.deletedObjects, result.failedObjects)
                } finally {
                    synchronized(LogUtils2.settings) {
                        if (LogUtils2.settings.methodCount == methodCount && LogUtils2.settings.methodOffset == methodOffset) {
                            LogUtils2.settings.methodCount = previousMethodCount
                            LogUtils2.settings.methodOffset = previousMethodOffset
                        }
                    }
                }
            }

        }
    }

}
