/*
 * Runs the in-app update flow: it asks AccountApi3 for an update record tied to the install
 * channel, compares its lastVersion with the build's versionCode, and either reports the result to
 * a caller or shows UpdateTipDialog on the top activity. Accepting the tip calls downloadUpdate,
 * which registers DownloadReceiver once, enqueues a DownloadManager job and starts a polling loop
 * that drives a progress dialog. The object's mutable fields (channel, updateModel, downloadId,
 * downloading) carry state between these steps. channel is lateinit, so scheduleUpdateCheck must
 * have assigned it before any request is made.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.view.View
import androidx.activity.ComponentActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ralbenex.account.moudle.UpdateAppModel
import com.ralbenex.account.utils.update.DownloadReceiver
import com.ralbenex.account.utils.update.UpdateTipDialog
import com.ralbenex.codeutils.application
import com.ralbenex.codeutils.installApk
import com.ralbenex.usercenter.R
import com.ralbenex.usercenter.databinding.DialogUpdateAccountBinding
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException

/**
 *     desc   : 应用内更新
 */
@SuppressLint("StaticFieldLeak")
object UpdateManager {
    /**
     * Does nothing when isHuaweiCached is true. Otherwise it resolves the channel, waits five
     * seconds, and then runs the automatic check only if none has started yet and the channel
     * mapped to a non-empty name.
     */
    @JvmStatic
    fun scheduleUpdateCheck() {
        if (AppFeatures.isHuaweiCached()) return
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Default) {
            // The channel is reassigned on every call, even after the automatic check has already
            // run.
            channel = lookupChannel()
            delay(5000)
            if (!started) {
                started = true
                if (channel.isNotEmpty()) {
                    checkAndPromptUpdate()
                }
            }
        }
    }
    private val DEBUG = false

    /**
     * Set to true once and never cleared here, so the automatic prompt runs at most once for the
     * life of the object.
     */
    private var started = false

    /**
     * Id of the DownloadManager job being tracked, where null means none. downloadUpdate enqueues
     * only while it is null, and both installDownloadedFile and the polling error path reset it.
     */
    private var downloadId: Long? = null

    /**
     * Condition of the polling loop. It is cleared on a terminal status, on a missing row, on an
     * exception, by the background button and by installDownloadedFile.
     */
    private var downloading: Boolean = false

    /**
     * Keeps DownloadReceiver from being registered more than once.
     */
    private var receiverRegistered = false

    /**
     * Maps the UMENG_CHANNEL meta-data value to the channel string sent with the update request. A
     * key that is not listed gives an empty channel, which turns off the automatic check.
     */
    private val CHANNEL_MAP = hashMapOf(
        "1" to "360",
        "2" to "qq",
        "3" to "aliapp",
        "4" to "xiaomi",
        "5" to "meizu",
        "6" to "oppo",
        "7" to "lenovo",
        "8" to "huawei",
        "9" to "baidu",
        "10" to "91",
        "11" to "android",
        "12" to "google",
        "12" to "vivo",
        "12" to "samsung",
        "baidu" to "baidu",
        "xiaomi" to "xiaomi",
    )

    /**
     * Read by requestUpdateInfo, so any request made before scheduleUpdateCheck's coroutine
     * assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var channel: String
    /**
     * Assigned by checkAndPromptUpdate once isUpdate is positive, before the version comparison.
     * startProgressPolling reads forceUpdate from it.
     */
    internal var updateModel: UpdateAppModel? = null

    internal fun attachActivity(activity: ComponentActivity) {
    }

    /**
     * Resolves the app label from the package's labelRes. It returns an empty string when
     * applicationInfo is null or when the lookup throws. The result names both the download and
     * its file.
     */
    private fun getAppLabel(): String {
        return try {
            val packageName = application.packageName
            val pm = application.packageManager
            val packageInfo = pm.getPackageInfo(packageName, 0)
            val labelRes = packageInfo.applicationInfo?.labelRes ?: return ""
            val appName = application.resources.getString(labelRes)
            appName
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * For example, meta-data "11" yields "android", while an unlisted value such as "99" yields
     * "".
     */
    private fun lookupChannel(): String {
        val channelKey = ManifestMetaData.getMetaData("UMENG_CHANNEL")
        LogUtils2.log("test_", channelKey)
        val wanted: String? = CHANNEL_MAP[channelKey]


        return wanted ?: ""
    }

    /**
     * Points the download at a file named after the app label inside the app-specific external
     * Downloads directory. Any old file with that name is deleted first so the new download does
     * not collide with it.
     */
    private fun buildDownloadRequest(uri: String, etag: String? = null): DownloadManager.Request {
        val downloadUri = Uri.parse(uri)

        val fileName = getAppLabel()

        // 下载到应用的外部下载目录
        val destinationFile = File(
            application.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
            fileName
        )

        // 如果已存在同名文件，删除它
        if (destinationFile.exists()) {
            destinationFile.delete()
        }

        val request = DownloadManager.Request(downloadUri)
            .setTitle(fileName)
            .setDestinationUri(Uri.fromFile(destinationFile))

        return request
    }

    /**
     * Returns null when the service lookup gives anything other than a DownloadManager, null
     * included.
     */
    private fun getSystemDownloadManager(): DownloadManager? {
        val service = application.getSystemService(Context.DOWNLOAD_SERVICE)
        return if (service is DownloadManager) {
            service
        } else {
            null
        }
    }

    /**
     * Turns the callback-based AccountApi3 call into a suspend call. With fromUser true, a request
     * error is rethrown at the caller; with false, it becomes null. When isHuaweiCached is true,
     * it resumes with null at once and sends no request.
     */
    private suspend fun requestUpdateInfo(fromUser: Boolean): UpdateAppModel? {
        return suspendCoroutine<UpdateAppModel?> {
            // 华为渠道需要往应用商店升级，直接拦截

            if (AppFeatures.isHuaweiCached()) {
                it.resume(null)
                return@suspendCoroutine

            }
            AccountApi3.checkAppUpdate(
                channel,
                object : ResultObserverBase<UpdateAppModel>() {
                    override fun onSuccess(result: UpdateAppModel) {
                        it.resume(result)
                    }

                    override fun onError(throwable: Throwable) {
                        if (fromUser) {
                            it.resumeWithException(throwable)
                        } else {
                            it.resume(null)
                        }
                    }
                }
            )
        }
    }

    /**
     * Every "no update" case becomes Result.failure. These are NotImplementedError for the Huawei
     * check, NullPointerException for a missing record, IllegalStateException when isUpdate is not
     * positive or the version is not newer, and NumberFormatException from a non-numeric
     * lastVersion. With versionCode 120, lastVersion "120" fails and "121" succeeds. Unlike the
     * other checks, it never calls onNoUpdate.
     */
    suspend fun fetchUpdateData(): Result<UpdateAppModel.DataBean?> {
        return try {
            val updateData = withContext(Dispatchers.IO) {
                // 华为渠道需要往应用商店升级，直接拦截
                if (AppFeatures.isHuaweiCached()) {
                    throw NotImplementedError("huawei channel not support")
                }
                val updateInfo: UpdateAppModel = requestUpdateInfo(true) ?: run {
                    throw NullPointerException("updateInfo is null")
                }
                val updateData = updateInfo.data

                if (updateData.isUpdate <= 0) {
                    throw IllegalStateException("no update")
                }

                if (Integer.parseInt(updateData.lastVersion) <= AppFeatures.getBuildConfig().versionCode) {
                    throw IllegalStateException("no update")
                }

                updateData
            }
            Result.success(updateData)
        } catch (t: Throwable) {
            Result.failure(t)
        }
    }

    /**
     * Request errors and non-numeric versions both give false. onNoUpdate is called only when a
     * numeric lastVersion is not above the current versionCode.
     */
    suspend fun hasNewVersion(): Boolean {
        val updateInfo: UpdateAppModel? = requestUpdateInfo(false)
        if (updateInfo == null) {
            return false
        }
        val updateData: UpdateAppModel.DataBean = updateInfo.data

        if (updateData.isUpdate <= 0) {
            return false
        }
        try {
            if (Integer.parseInt(updateData.lastVersion) <= AppFeatures.getBuildConfig().versionCode) {
                AppFeatures.onNoUpdate()
                return false
            }
        } catch (e: java.lang.NumberFormatException) {
            return false
        }
        return true
    }


    /**
     * Registers on the application context for ACTION_DOWNLOAD_COMPLETE. Above TIRAMISU it passes
     * RECEIVER_EXPORTED, so the broadcast sent by the system download service can reach the
     * receiver; older versions use the two-argument overload.
     */
    internal fun registerReceiver2() {

        if (!receiverRegistered) {
            val downloadCompleteReceiver =
                DownloadReceiver()
            val intentFilter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                application.registerReceiver(
                    downloadCompleteReceiver,
                    intentFilter,
                    Context.RECEIVER_EXPORTED
                )
            } else {
                application.registerReceiver(downloadCompleteReceiver, intentFilter)
            }
            receiverRegistered = true
        }
    }

    /**
     * When isHuaweiCached is true, the callback runs synchronously on the caller's thread with
     * (false, null). Otherwise it is invoked on Main. The callback can receive a non-null DataBean
     * together with false, because updateInfoModel is set as soon as a record arrives.
     */
    @JvmStatic
    fun checkUpdate(callback: ((Boolean, UpdateAppModel.DataBean?) -> Unit)) {
        // 华为渠道需要往应用商店升级，直接拦截
        if (AppFeatures.isHuaweiCached()) {
            callback.invoke(false, null)
            return
        }
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Default) {
            var updateInfoModel: UpdateAppModel.DataBean? = null
            // This withContext stays on the same dispatcher. Its labelled block lets each early
            // exit supply the value of hasNewVersion.
            val hasNewVersion = withContext(Dispatchers.Default) {
                val updateInfo: UpdateAppModel? = requestUpdateInfo(false)
                if (updateInfo == null) {
                    return@withContext false
                }
                val updateData: UpdateAppModel.DataBean = updateInfo.data
                updateInfoModel = updateData

                if (updateData.isUpdate <= 0) {
                    return@withContext false
                }
                try {
                    if (Integer.parseInt(updateData.lastVersion) <= AppFeatures.getBuildConfig().versionCode) {
                        AppFeatures.onNoUpdate()
                        return@withContext false
                    }
                } catch (e: java.lang.NumberFormatException) {
                    return@withContext false
                }
                return@withContext true
            }
            withContext(Dispatchers.Main) {
                callback.invoke(
                    hasNewVersion,
                    updateInfoModel
                )
            }
        }
    }

    /**
     * Reaches the dialog only when isUpdate is positive, lastVersion parses to a number above
     * versionCode, and both updateDesc and updateUrl are non-empty. Any exception during parsing
     * quietly stops the flow.
     */
    private suspend fun checkAndPromptUpdate() {
        val updateInfo: UpdateAppModel = requestUpdateInfo(false) ?: return
        val updateData: UpdateAppModel.DataBean = updateInfo.data
        if (updateData.isUpdate <= 0) {
            return
        }
        updateModel = updateInfo
        try {
            if (Integer.parseInt(updateData.lastVersion) <= AppFeatures.getBuildConfig().versionCode) {
                AppFeatures.onNoUpdate()
                return
            }
        } catch (e: Exception) {
            return
        }
        val updateMessage = updateInfo.data.updateDesc
        val fileUrl = updateInfo.data.updateUrl
        if (updateMessage.isNullOrEmpty() || fileUrl.isNullOrEmpty()) {
            return
        }

        // UI work needs the main thread. The dialog is skipped unless the top activity is a
        // FragmentActivity that has not been destroyed.
        withContext(Dispatchers.Main) {
            // 检查是否有 Activity 在前台运行
            val foregroundActivity =
                ActivityStack.getTopActivity() as? FragmentActivity ?: return@withContext

            // 检查 Activity 是否仍然有效
            if (foregroundActivity.isDestroyed) return@withContext

            // lastVersion is passed as the etag argument.
            showUpdateTipDialog(
                foregroundActivity,
                updateMessage,
                updateInfo.data.forceUpdate > 0,
                fileUrl,
                updateInfo.data.lastVersion
            )
        }
    }


    /**
     * Clears the tracking state first, so a running poll loop exits and a later downloadUpdate can
     * enqueue again. Nothing is installed when the manager is missing or gives no URI. The
     * parameter shadows the field, which is why the field is written as this.downloadId.
     */
    internal fun installDownloadedFile(downloadId: Long) {
        this.downloadId = null
        downloading = false
        val downloadManager = getSystemDownloadManager()
        val fileUri = downloadManager?.getUriForDownloadedFile(downloadId)
        if (fileUri != null) {
            installApk(fileUri)
        }

    }

    /**
     * Lets a completed download's id be matched against the job enqueued here. It returns false
     * when no job is tracked.
     */
    internal fun isDownloadId(downloadId: Long): Boolean {
        val downloadID = this.downloadId ?: return false
        return downloadId == downloadID
    }

    /**
     * Runs on Main, and the delay between queries suspends rather than blocks. The dialog cannot
     * be cancelled, so it closes only through the button, an error or the code after the loop.
     */
    @SuppressLint("Range")
    internal fun startProgressPolling() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.Main) {
            // 检查是否有 Activity 在前台运行
            val foregroundActivity =
                ActivityStack.getTopActivity() as? FragmentActivity ?: return@launch
            // 检查 Activity 是否仍然有效
            if (foregroundActivity.isDestroyed) return@launch
            //创建自定义进度弹框
            val binding = DialogUpdateAccountBinding.inflate(foregroundActivity.layoutInflater)
            val dialog = Dialog(foregroundActivity)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.setContentView(binding.root)
            dialog.setCancelable(false)
            binding.progressBar.progress = 0
            // A missing model counts as forceUpdate 0, which keeps the background button visible.
            // For forced updates the button is hidden, so the user cannot leave the dialog while
            // the download runs.
            if (updateModel?.data?.forceUpdate ?: 0 > 0) {
                binding.backstageDown.visibility = View.INVISIBLE
            }
            binding.backstageDown.setOnClickListener {
                downloading = false
                dialog.dismiss()
            }

            // Both early returns happen before show(), so without a manager or a tracked id no
            // dialog appears.
            val manager = getSystemDownloadManager() ?: return@launch

            val id = downloadId ?: return@launch
            dialog.show()
            downloading = true
            var failed = false
            //同步轮询前台进度
            while (downloading) {
                val query = DownloadManager.Query().setFilterById(id)
                var cursor: Cursor? = null
                try {
                    cursor = manager.query(query)
                    // When the query returns no row for the id, the download is treated as failed.
                    if (cursor != null && cursor.moveToFirst()) {
                        // 当前已下载的字节数
                        val bytesSoFar =
                            cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                        // 文件总字节数
                        val bytesTotal =
                            cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                        val status =
                            cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                        if (status == DownloadManager.STATUS_SUCCESSFUL ||
                            status == DownloadManager.STATUS_FAILED
                        ) {
                            downloading = false
                            failed = status == DownloadManager.STATUS_FAILED
                        } else {
                            //计算当前进度
                            if (bytesTotal > 0) {
                                // A float division avoids integer truncation: 3,000,000 of
                                // 12,000,000 bytes gives 25.
                                val progress =
                                    (bytesSoFar / bytesTotal.toFloat() * 100).toInt()
                                binding.progressBar.progress = progress
                            }
                            // Only non-terminal states wait one second. A terminal status ends the
                            // loop on the next check.
                            delay(1_000)
                        }
                    } else {
                        downloading = false
                        failed = true
                    }
                } catch (e: Exception) {
                    // Clearing downloadId lets the next downloadUpdate enqueue a fresh job instead
                    // of reattaching to this one.
                    dialog.dismiss()
                    downloading = false
                    downloadId = null
                    LogUtils2.log(
                        "test_", "错误退出", e
                    )
                } finally {
                    cursor?.close()
                }
            }
            // A non-forced or failed download just closes the dialog. A forced download that
            // succeeded keeps the dialog open at 100% and turns the button into an install trigger
            // for the captured id.
            updateModel?.let {
                //下载完成后“稍后下载”模块点击效果根据强制更新参数判断
                if (it.data.forceUpdate <= 0 || failed) {
                    dialog.dismiss()
                } else {
                    binding.progressBar.progress = 100
                    binding.hint.setText(R.string.update_complete)
                    binding.backstageDown.setText(R.string.update_confirm)
                    binding.backstageDown.setOnClickListener {
                        installDownloadedFile(id)
                    }
                    binding.backstageDown.visibility = View.VISIBLE
                }
            }
        }
    }


    /**
     * The receiver is registered before enqueuing, so the completion broadcast cannot arrive
     * before a receiver exists. A second call while an id is tracked does not start another job;
     * it only opens a new progress dialog on the existing one.
     */
    @JvmStatic
    fun downloadUpdate(
        fileUrl: String,
        etag: String? = null,
    ) {
        // 获取下载管理器
        val manager = getSystemDownloadManager() ?: return

        // 构建下载请求
        val request = buildDownloadRequest(
            fileUrl, etag
        )
        registerReceiver2()
        if (downloadId == null) {
            downloadId = manager.enqueue(request)
        }
        startProgressPolling()

    }

    /**
     * logList must be a JSON array of strings. For example, ["Fix A","Add B"] becomes "Fix A\nAdd
     * B". If the JSON is malformed, no dialog is shown. Accepting the tip starts downloadUpdate.
     */
    private fun showUpdateTipDialog(
        activity: FragmentActivity,
        logList: String,
        isForceUpdate: Boolean,
        fileUrl: String,
        etag: String? = null,
    ): Unit = try {
        val jsonArray = JSONArray(logList)
        val result = StringBuilder()
        for (i in 0 until jsonArray.length()) {
            val line = jsonArray.getString(i)
            result.append(line)

            // The separator is added only between entries, so the text has no trailing newline.
            if (i != jsonArray.length() - 1) {
                result.append("\n")
            }
        }
        UpdateTipDialog(
            activity,
        ).showTip(result.toString(), isForceUpdate) {
            downloadUpdate(
                fileUrl,
                etag,
            )
        }
    } catch (e: JSONException) {

    }


}
