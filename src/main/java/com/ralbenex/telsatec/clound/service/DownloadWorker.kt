/*
 * Loads an album by the id in the worker's input data, fetches the cloud file listing once, then
 * walks the listing in order and puts each file into the download folder as a photo of that album.
 * For each file already on disk, the code either skips it because this album already has it, links
 * it by copying another album's photo record, or deletes it and downloads it again when no record
 * refers to it. Progress is reported for each item as it is handled. Any exception ends the run
 * with STATE 0, and finishing every item posts a toast and returns STATE 1.
 */
package com.ralbenex.telsatec.clound.service

import okhttp3.ResponseBody
import android.content.Context
import androidx.work.Data
import androidx.work.WorkerParameters
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.database.bean.PhotoAlbum
import com.ralbenex.database.bean.PhotoBean
import com.ralbenex.telsatec.R
import com.ralbenex.telsatec.clound.CloudDataSource
import com.ralbenex.telsatec.clound.bean.FileBean
import com.ralbenex.telsatec.clound.bean.FilesBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.AlbumRepository
import unnamed.DownloadClient
import unnamed.LogUtils
import unnamed.StoragePaths
import java.io.File
import java.io.FileOutputStream

class DownloadWorker(
    context: Context,
    parameters: WorkerParameters,
) : UploadWorker(context, parameters) {

    /**
     * These three fields are set in doWork before downloadFiles reads them, so downloadFiles must
     * not run before doWork.
     */
    private lateinit var album: PhotoAlbum
    private lateinit var filesBean: FilesBean
    private lateinit var fileBeanList: List<FileBean>

    override suspend fun doWork(): Result {
        LogUtils.log("test_", "开始下载相册")

        // A missing key yields -1, which is passed to getAlbum unchanged.
        val id = inputData.getInt(albumIdKey, -1)
        // If no album is found, the worker fails before any download starts.
        AlbumRepository.getInstance().getAlbum(id)?.let {
            album = it
        } ?: run {
            LogUtils.log("test_", "获取相册失败")
            return Result.failure()
        }

        CloudDataSource.getInstance().fetchFilesBean().let {
            filesBean = it
            fileBeanList = filesBean.list
        }

        LogUtils.log("test_", album)

        // The start index is a parameter, so the loop could begin partway through the list.
        return downloadFiles(0)
    }

    private suspend fun downloadFiles(index: Int): Result {
        // With an empty listing the range is 0..-1, so nothing runs and the success toast is still
        // posted.
        for (i in index..fileBeanList.size - 1) {
            // Items are numbered from 1: the third file reports 3 with progress 0 at its start and
            // 100 at its end.
            reportProgress(i + 1, 0f)
            try {
                val fileBean = fileBeanList[i]
                val fileRoot = filesBean.rootUri
                val fileUri = fileBean.imgUri
                // For example, a root of "r" and an image uri of "p/a.jpg" give "r/p/a.jpg".
                val fileUrl = "$fileRoot/$fileUri"
                LogUtils.log("test_", fileBean.imgUri, fileUrl)

                val destinationFile = File(StoragePaths.downloadDir, fileBean.fileName)
                // A name such as "../x.jpg" resolves outside the folder and is skipped, but it is
                // still reported as complete.
                if (!isInsideFolder(StoragePaths.downloadDir, destinationFile)) {
                    LogUtils.log("test_", "invalid file name, skip", fileBean.fileName)
                    reportProgress(i + 1, 100f)
                    continue
                }
                var existingPhotoBean: PhotoBean? = null
                var fileExistsInTargetAlbum = false

                if (destinationFile.exists()) {
                    val albumsWithFile =
                        AlbumRepository.getInstance().getPhotosByFileName(fileBean.fileName)
                    // The code looks for a record in this album first; failing that, it uses the
                    // first record from any other album.
                    if (albumsWithFile.isNotEmpty()) {
                        val targetAlbumPhoto =
                            albumsWithFile.firstOrNull { it.albumId == album.uid }
                        if (targetAlbumPhoto != null) {
                            fileExistsInTargetAlbum = true
                        } else {
                            val existingPhoto = albumsWithFile.first()
                            // The copy resets the first field to 0, as new photos below do, and
                            // points it at this album.
                            existingPhotoBean = existingPhoto.copy(0, albumId = album.uid)
                        }
                    } else {
                        // A file on disk with no photo record is removed and then downloaded
                        // again.
                        destinationFile.delete()
                    }
                    withLogSettings {
                        LogUtils.log(
                            "test_",
                            "file exists", fileBean.fileName, existingPhotoBean, albumsWithFile,album,album.uid,fileExistsInTargetAlbum
                        )
                    }
                }

                if (!fileExistsInTargetAlbum) {
                    // The return@withContext below leaves only this block, so progress 100 is
                    // still reported for a relinked file.
                    withContext(Dispatchers.IO) {
                        existingPhotoBean?.let {
                            withLogSettings {
                                LogUtils.log("test_", "文件在其它相册存在，重新插入", fileBean.fileName, it)
                            }
                            AlbumRepository.getInstance().insertPhotos(album, listOf(it))
                            return@withContext
                        } ?: run {
                            withLogSettings {
                                LogUtils.log("test_", "file not exists, download", fileBean.fileName)
                            }
                        }

                        val fileRepository = DownloadClient.create(fileRoot)
                        val deferredResponse = fileRepository.download(fileUri) { progress ->
                            reportProgress(i + 1, progress)
                        }
                        val response = deferredResponse.await()
                        // A failed write throws here, and the catch below then ends the whole run.
                        if (!writeResponseToFile(StoragePaths.downloadDir.absolutePath, fileBean.fileName, response)) {
                            error("could not save ${fileBean.fileName}")
                        }
                    }
                } else {
                    withLogSettings {
                        LogUtils.log("test_", "file already exists, skip download", fileBean.fileName)
                    }
                }

                reportProgress(i + 1, 100f)

            } catch (ex: Exception) {
                // One failing item stops all later items, yet the result is still success, so
                // WorkManager does not retry. STATE 0 marks the partial run.
                return Result.success(
                    Data.Builder()
                        .putInt("STATE", 0)
                        .build(),
                )
            }
        }

        // Reached only when the loop finishes without an exception.
        MessageBus.INSTANCE.postToastRes(R.string.toast_download_success, 0, null)

        return Result.success(
            Data.Builder()
                .putInt("STATE", 1)
                .build(),
        )
    }

    /**
     * Runs [block] only while logging is enabled, with the logger settings read at the start,
     * and restores the previous settings afterwards unless they were changed meanwhile.
     */
    private inline fun withLogSettings(block: () -> Unit) {
        val stackOffset = LogUtils.settings.stackOffset
        val methodCount = LogUtils.settings.methodCount
        if (LogUtils.settings.isEnabled) {
            val savedStackOffset: Int
            val savedMethodCount: Int
            synchronized(LogUtils.settings) {
                savedStackOffset = LogUtils.settings.stackOffset
                savedMethodCount = LogUtils.settings.methodCount
            }
            LogUtils.settings.stackOffset = stackOffset
            LogUtils.settings.methodCount = methodCount
            try {
                block()
            } finally {
                synchronized(LogUtils.settings) {
                    // If another caller changed the settings during block, its values are kept and
                    // the saved ones are dropped.
                    if (LogUtils.settings.stackOffset == stackOffset && LogUtils.settings.methodCount == methodCount) {
                        LogUtils.settings.stackOffset = savedStackOffset
                        LogUtils.settings.methodCount = savedMethodCount
                    }
                }
            }
        }
    }

    private suspend fun writeResponseToFile(
        destinationPath: String,
        fileName: String,
        fileResponse: ResponseBody,
    ): Boolean {
        val buffer = ByteArray(2048)
        var len = 0
        // If the body stream cannot be opened, the method returns false and nothing is written.
        val inputStream = try {
            fileResponse.byteStream()
        } catch (e: Exception) {
            LogUtils.log("test_", e)
            return false
        }

        try {
            // use closes the stream on every exit, including the early false returns inside.
            inputStream.use { inp ->
                val destinationFolder = File(destinationPath)
                if (!destinationFolder.exists()) {
                    if (!destinationFolder.mkdirs()) {
                        return false
                    }
                }

                val file = File(destinationFolder, fileName)
                // This repeats the containment check for callers that pass names not checked
                // beforehand.
                if (!isInsideFolder(destinationFolder, file)) {
                    return false
                }
                FileOutputStream(file).use { out ->
                    while (inp.read(buffer).also { len = it } != -1) {
                        out.write(buffer, 0, len)
                    }
                    out.flush()
                }

                // The photo is recorded only after the whole file is written, using the file's
                // modification time once the write is done.
                val photoBean = PhotoBean(
                    0,
                    fileName,
                    album.uid,
                    file.lastModified(),
                    0L,
                    fileName
                )
                AlbumRepository.getInstance().insertPhotos(album, listOf(photoBean))
            }
            return true
        } catch (e: Exception) {
            LogUtils.log("test_", e)
            return false
        }
    }

    /**
     * Both paths are made canonical, which resolves "..". A trailing separator is added so that
     * folder "/d/dl" does not accept "/d/dl2/x"; the folder path itself is rejected too.
     */
    private fun isInsideFolder(folder: File, file: File): Boolean {
        val basePath = folder.canonicalFile.path
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return file.canonicalFile.path.startsWith(prefix)
    }

    companion object {
        /**
         * This is the input-data key that callers must set to the album id.
         */
        const val albumIdKey = "ALBUM_ID"
    }
}
