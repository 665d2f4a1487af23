/*
 * Background worker that clears cloud files for one or more ids taken from its input data. It
 * merges the single id and the id array into one set and switches to the IO dispatcher. For each
 * id it builds a CloudManager from that id's path, fetches the file listing and deletes everything
 * only if the listing has entries. An exception ends the job as failure after logging; otherwise
 * it reports success.
 */
package com.ralbenex.telsatec.clound.service

import android.content.Context
import androidx.work.WorkerParameters
import com.ralbenex.telsatec.clound.CloudManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.LogUtils2
import unnamed.PathUtils

class DeleteWorker(context: Context, parameters: WorkerParameters) :
    UploadWorker(context, parameters) {

    /**
     * Input keys; callers may supply either one or both, and both are merged.
     */
    companion object Companion {
        const val KEY_UUID = "uuid"
        const val KEY_UUIDS = "uuids"
    }

    override suspend fun doWork(): Result {
        val uuid = inputData.getString(KEY_UUID)
        val uuids = inputData.getStringArray(KEY_UUIDS)?: emptyArray()
        LogUtils2.log("test_",uuid)

        // The set drops duplicate ids; a null single id stays in it and is skipped by the loop
        // below.
        val list = mutableSetOf<String?>(uuid)
        if (uuids.isNotEmpty()) {
            list.addAll(uuids)
        }

        if (list.isEmpty()) {
            LogUtils2.log("test_","没有需要删除的文件")
            return Result.success()
        }

        try {
            withContext(Dispatchers.IO){
                list.forEach {uuid->
                    LogUtils2.log("test_","开始删除文件: ${uuid}")
                    // Null or blank ids are passed over instead of failing the job.
                    if(uuid.isNullOrBlank()){
                        return@forEach
                    }
                    val fileApi = CloudManager.getInstance(PathUtils.toPath(uuid))
                    val bean = fileApi.fetchFilesBean()
                    val files = bean.list
                    // An empty listing leads to no delete call, so such an id costs one fetch.
                    if (files.isNotEmpty()) {
                        LogUtils2.log("test_","删除文件夹: ${uuid}")
                        fileApi.deleteAllFiles()
                    } else {
                        LogUtils2.log("test_","没有需要删除的文件: ${uuid}")
                    }

                }
            }
        } catch (e: Exception) {
            // Log with the stack settings read up front, then put back the ones
            // seen under the lock unless someone else changed them meanwhile.
            val stackOffset = LogUtils2.config().getStackOffset()
            val stackDepth = LogUtils2.config().getStackDepth()
            if (LogUtils2.config().isEnabled()) {
                var savedOffset = 0
                var savedDepth = 0
                synchronized(LogUtils2.config()) {
                    savedOffset = LogUtils2.config().getStackOffset()
                    savedDepth = LogUtils2.config().getStackDepth()
                }
                LogUtils2.config().setStackOffset(stackOffset)
                LogUtils2.config().setStackDepth(stackDepth)
                try {
                    LogUtils2.log("DeleteWorker", "删除文件失败", e)
                } finally {
                    synchronized(LogUtils2.config()) {
                        if (LogUtils2.config().getStackOffset() == stackOffset &&
                            LogUtils2.config().getStackDepth() == stackDepth
                        ) {
                            LogUtils2.config().setStackOffset(savedOffset)
                            LogUtils2.config().setStackDepth(savedDepth)
                        }
                    }
                }
            }
            // The first exception stops the remaining ids; deletions already done for earlier ids
            // are not undone.
            return Result.failure()
        }

        return Result.success()
    }

}
