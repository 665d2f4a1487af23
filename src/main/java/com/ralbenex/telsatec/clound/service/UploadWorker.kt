/*
 * Uploads a batch of local files to cloud storage as a WorkManager coroutine job. doWork reads the
 * paths from input data, derives a storage id from the VIP token, preloads the names already
 * stored remotely, then walks the paths in order. Before each file it compares the account's
 * remote file count with the VIP limit. Per-file outcomes build up in counters shared across the
 * run, and finishWork packs them into output Data and stores the Result that doWork returns.
 */
package com.ralbenex.telsatec.clound.service

import android.content.Context
import android.text.TextUtils
import androidx.annotation.IntDef
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import com.ralbenex.telsatec.clound.CloudDataSource
import com.ralbenex.telsatec.clound.CloudManager
import com.ralbenex.telsatec.clound.UploadResult
import com.ralbenex.telsatec.clound.bean.FileBean
import java.io.File
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import unnamed.LogUtils2
import unnamed.PathUtils
import unnamed.VipManager

open class UploadWorker(context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {


    /**
     * 1-based positions of files whose upload returned Failure; resetState clears it.
     */
    private val failedIndexes = mutableListOf<Int>()

    private lateinit var uuid: String

    lateinit var paths: Array<String>

    private var successCount = 0
    private var alreadyCount = 0
    private var failedCount = 0

    /**
     * Holds names already stored remotely plus names seen earlier in this batch, so duplicates are
     * matched by file name only, not by full path.
     */
    private val uploadedNames = mutableSetOf<String>()

    /**
     * Set by finishWork and returned by doWork, which falls back to a plain success only if
     * finishWork never ran.
     */
    private var result: Result? = null


    /**
     * Final state written under STATE_KEY: MODE_ONE means every path was processed and yields
     * success, while MODE_ZERO means the limit stopped the run and yields failure.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(Options.MODE_ONE, Options.MODE_ZERO)
    annotation class Options {
        companion object {

            /**
             * 全部上传完成
             */
            const val MODE_ONE = 1

            /**
             * 达到上传数量上限
             */
            const val MODE_ZERO = 0
        }
    }

    override suspend fun doWork(): Result {

        LogUtils2.loge("test_", "----->")

        // A missing path array fails the work without output data, and a blank token below does
        // the same.
        paths = inputData.getStringArray(UPLOAD_PATHS_KEY) ?: return Result.failure()

        val token = VipManager.getInstance().token

        LogUtils2.loge("test_", "----->", paths.size, paths, token)

        if (token.isBlank()) return Result.failure()

        uuid = PathUtils.toPath(token)

        loadUploadedNames()

        uploadFrom()

        return result ?: Result.success()
    }

    /**
     * Must run before uploadFrom because it clears counters from any previous run and seeds the
     * duplicate set from the remote file list, skipping null or empty names.
     */
    private suspend fun loadUploadedNames() {
        resetState()
        val fileBean = CloudDataSource.getInstance().fetchFilesBean()
        for (bean: FileBean in fileBean.list) {
            if (!TextUtils.isEmpty(bean.fileName)) {
                uploadedNames += bean.fileName!!
            }
        }
    }

    private suspend fun uploadFrom(startIndex: Int = 0) {

        LogUtils2.loge("test_", startIndex)

        // Reached only with an empty path array when starting at 0, which finishes as a success
        // with every count at zero.
        if (startIndex > paths.size - 1) {

            LogUtils2.loge("test_", startIndex)

            finishWork(Options.MODE_ONE)

            return
        }

        LogUtils2.loge("test_", startIndex)

        for (i in startIndex..<paths.size) {
            // Checked before every file, so a run stops between files: with a limit of 10 and 10
            // files already stored, the next file is never uploaded and the work fails with the
            // counts so far.
            if (isUploadLimitReached()) {

                LogUtils2.loge("test_", i)

                finishWork(Options.MODE_ZERO)

                return
            }

            LogUtils2.loge("test_", i)

            reportProgress(i + 1, 0f)

            val path = paths[i]

            LogUtils2.loge("test_", path)

            uploadFile(path, i)

            LogUtils2.loge("test_", i + 1)

            // After the last path the run finishes as complete, whatever the individual outcomes
            // were.
            if (i + 1 > paths.size - 1) {

                LogUtils2.loge("test_", i + 1)

                finishWork(Options.MODE_ONE)
                return

            } else {

                LogUtils2.loge("test_", i + 1)
            }

        }
    }

    private fun resetState() {
        successCount = 0

        alreadyCount = 0

        failedCount = 0

        uploadedNames.clear()

        failedIndexes.clear()
    }

    private suspend fun uploadFile(path: String, index: Int) {
        val file = File(path)
        // A name already known is counted without any network call.
        if (isDuplicateName(file)) {
            markAlreadyUploaded()
            LogUtils2.logMessage("test_", "文件已经上传过: ${file.name}")
            return
        }

        val result = CloudManager.getInstance(uuid).uploadFile(file)

        when (result) {
            is UploadResult.Success -> recordSuccess()

            is UploadResult.RepeatUpload -> markAlreadyUploaded()

            is UploadResult.Failure -> recordFailure(index)
        }
    }

    /**
     * Queries the remote count on each call instead of tracking local successes, so files uploaded
     * during this run are included.
     */
    private suspend fun isUploadLimitReached(): Boolean {
        val currentCount = CloudDataSource.getInstance().fetchFileCount()
        return currentCount >= VipManager.getInstance().code
    }

    /**
     * Within this class the progress value is always 0f, so only the 1-based index changes.
     */
    protected fun reportProgress(index: Int, progress: Float) {

        val data = Data.Builder()
            .putInt(INDEX_KEY, index)
            .putFloat(PROGRESS_KEY, progress)
            .build()

        setProgressAsync(data)
    }

    private fun recordSuccess() {
        successCount++
    }

    private fun markAlreadyUploaded() {

        alreadyCount++
        failedCount++
    }

    /**
     * Stores index + 1 so the output is 1-based like the progress index: the file at position 0 is
     * reported as 1.
     */
    private fun recordFailure(index: Int) {

        failedCount++

        failedIndexes += index + 1
    }

    private fun isDuplicateName(file: File): Boolean {
        // Set.add returns false when the name is present, so this both tests and records; a second
        // file named a.jpg in the same batch counts as already uploaded.
        return !uploadedNames.add(file.name)
    }

    private fun finishWork(@Options mode: Int) {
        // Copied before resetState below clears the list; the built Data keeps the values already
        // put.
        val failedArr = failedIndexes.toIntArray()

        val data = Data.Builder()
            .putInt(STATE_KEY, mode)
            .putInt(SUCCESS_NUM_KEY, successCount)
            .putInt(ALREADY_NUM_KEY, alreadyCount)
            .putInt(FAILED_NUM_KEY, failedCount)
            .putIntArray(FAILED_INDEX_ARRAY_KEY, failedArr)
            .build()

        result = if (mode == Options.MODE_ONE) {
            Result.success(data)
        } else {
            Result.failure(data)
        }

        resetState()
    }

    companion object {
        const val UPLOAD_PATHS_KEY = "UPLOAD_PATHS"
        const val STATE_KEY = "STATE"
        const val SUCCESS_NUM_KEY = "SUCCESS_NUM"
        const val ALREADY_NUM_KEY = "ALREADY_NUM"
        const val FAILED_NUM_KEY = "FAILED_NUM"
        const val FAILED_INDEX_ARRAY_KEY = "FAILED_INDEX_ARRAY"
        const val INDEX_KEY = "INDEX"
        const val PROGRESS_KEY = "PROGRESS"
    }
}
