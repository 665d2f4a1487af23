/*
 * Drives a cloud backup screen: on inflation it fetches the cloud file listing and shows photo,
 * video and space counts, and its buttons start uploads or downloads of a chosen album as
 * WorkManager jobs. Backup resolves the album's photos to file paths and enqueues an UploadWorker,
 * while recovery enqueues a DownloadWorker for the album uid. Each job's WorkInfo LiveData is
 * observed with the stored lifecycle owner, and the callbacks toggle the uploading and downloading
 * flags, the progress overlay and the result dialogs. Transfers need onCreate to have run first,
 * because without an owner the start methods return without enqueuing anything.
 */
package com.ralbenex.telsatec.clound

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.lifecycle.LifecycleOwner
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.ralbenex.account.activity.OpenVipActivity
import com.ralbenex.codeutils.NetworkUtils
import com.ralbenex.commont.base.SimpleFragmentDelegate
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.dialog.DialogBuildFactory
import com.ralbenex.database.bean.PhotoAlbum
import com.ralbenex.telsatec.R
import com.ralbenex.telsatec.clound.bean.FilesBean
import com.ralbenex.telsatec.clound.service.DownloadWorker
import com.ralbenex.telsatec.clound.service.UploadWorker
import com.ralbenex.telsatec.databinding.FragmentCloudNewBinding
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AlbumRepository
import unnamed.AlbumValidator
import unnamed.InAppPurchaseTracker
import unnamed.Logger3
import unnamed.StringResolver2
import unnamed.EffectSettings
import unnamed.ToastUtils
import unnamed.VipManager
import unnamed.AppFeatures
import unnamed.runWithLoading

class CloudFragmentDelegate : SimpleFragmentDelegate<FragmentCloudNewBinding>() {

    /**
     * Holds the imgUri of every file in the latest listing, rebuilt by updateFilesUi. Its size
     * feeds the space label, and recovery refuses to start while it is empty, which is also the
     * state before the first fetch or after a failed one.
     */
    private val pathList by lazy {
        mutableListOf<String>()
    }

    /**
     * Becomes true on the first non-finished WorkInfo report, not at enqueue time, and false when
     * a finished report arrives.
     */
    private var uploading = false
    private var downloading = false

    /**
     * Set in onCreate and cleared in onDestroy, so transfer observers are tied to this owner and
     * stop receiving updates once it is destroyed.
     */
    private var lifecycleOwner: LifecycleOwner? = null


    /**
     * Listeners are bound as part of inflation, so the initial cloud fetch starts as soon as the
     * binding is created.
     */
    override fun createBinding(context: Context): FragmentCloudNewBinding = FragmentCloudNewBinding.inflate(LayoutInflater.from(context)).also { bindListeners(it) }

    private fun bindListeners(binding: FragmentCloudNewBinding) {
        BaseActivity.setClickListener(binding.back) { onBack.invoke() }
        // The listing is fetched inside runWithLoading, and the UI update is switched to Main
        // because it writes to views and to pathList.
        coroutineScope.launch {
            try {
                runWithLoading(this@CloudFragmentDelegate, true, 0.5.seconds) {
                    Logger3.log("====")
                    val freshBean = CloudDataSource.getInstance().fetchFilesBean()
                    Logger3.log("test_",freshBean)
                    withContext(Dispatchers.Main) {
                        updateFilesUi(freshBean)
                    }
                }
            } catch (e: Exception) {
                // A cancellation closes the screen through onBack. Every exception, cancellation
                // included, is then logged, and the counts keep their previous values.
                if (e is CancellationException) {
                    // 通知 UI 层
                    withContext(Dispatchers.Main) {
                        onBack.invoke()
                    }
                }

                Logger3.log("test_cloud", e)
            }
        }
        binding.onlyWifi.isChecked = EffectSettings.isOnlyWifi
        // The setting is written straight back, so the next checkNetworkAvailable and
        // transferConstraints calls use it. Work that is already enqueued keeps the constraints it
        // was built with.
        binding.onlyWifi.setOnCheckedChangeListener { _, isChecked ->
            EffectSettings.isOnlyWifi = isChecked
        }
        binding.backups.setOnClickListener { onClick(it) }
        binding.recovery.setOnClickListener { onClick(it) }
        binding.gotoVip.setOnClickListener { onClick(it) }
    }

    /**
     * All three buttons route here, and the branch is chosen by view id.
     */
    private fun onClick(view: View) {
        when (view.id) {
            R.id.goto_vip -> {
                // A VIP tap does nothing. Otherwise a purchase source code is recorded before the
                // purchase screen opens.
                if (!VipManager.getInstance().isVip()) {
                    InAppPurchaseTracker.setSourceCode(10)
                    context.startActivity(Intent(context, OpenVipActivity::class.java))
                }
            }

            // The guards run in order: transfer already running, then network, and only then the
            // album dialog.
            R.id.backups -> {
                if (uploading) {
                    showToast(R.string.toast_upload_ing)
                    return
                }

                if (!checkNetworkAvailable()) {
                    return
                }

                CloudChooseAlbumDialog(context, com.ralbenex.usercenter.R.string.upload, object : CloudChooseAlbumDialog.AlbumSelectListener {
                    override fun onAlbumChosen(dialog: CloudChooseAlbumDialog, album: PhotoAlbum) {
                        dialog.dismiss()
                        // Loading is shown before the launch and hidden in invokeOnCompletion, so
                        // it goes away whether uploadAlbum returns, throws or is cancelled.
                        showLoading(false)
                        coroutineScope.launch(Dispatchers.Main) {
                            uploadAlbum(album)
                        }.invokeOnCompletion {
                            hideLoading()
                        }
                    }
                }).show()
            }

            R.id.recovery -> {
                // An empty pathList means the last listing had no files, so there is nothing to
                // restore.
                if (pathList.size == 0) {
                    showToast(R.string.toast_download_failed)
                    return
                }
                if (downloading) {
                    showToast(R.string.toast_download_ing)
                    return
                }
                if (!checkNetworkAvailable()) {
                    return
                }
                CloudChooseAlbumDialog(context, com.ralbenex.usercenter.R.string.reduction, object : CloudChooseAlbumDialog.AlbumSelectListener {
                    override fun onAlbumChosen(dialog: CloudChooseAlbumDialog, album: PhotoAlbum) {
                        dialog.dismiss()
                        // The chosen album's uid becomes the worker's ALBUM_ID input.
                        startDownload(album.uid)
                    }
                }).show()
            }
        }
    }


    /**
     * Returns true when a transfer may start. In Wi-Fi-only mode a missing Wi-Fi connection shows
     * a dialog that cannot be dismissed by tapping outside or going back. Otherwise any connected
     * network passes, and no network only shows a toast.
     */
    private fun checkNetworkAvailable(): Boolean {
        if (EffectSettings.isOnlyWifi) {
            if (!NetworkUtils.isWifiConnected()) {
                DialogBuildFactory(context).newTextDialogBuilder()
                    .setSingleButton(true)
                    .setOutsideDismissible(false)
                    .setCancelable(false)
                    .setTitleResource(com.ralbenex.commont.R.string.v_dialog_title)
                    .setActionResOnly(R.string.alert_wifi_tag)
                    .build()
                    .bindVisibility()
                    .showDialog()
                return false
            }
        } else if (!NetworkUtils.isNetworkAvailable()) {
            showToast(com.ralbenex.commont.R.string.not_network)
            return false
        }
        return true
    }

    private fun startDownload(albumId: Int) {
        Logger3.log("test_", "startDownload", albumId)
        // Without a lifecycle owner the method returns before anything is enqueued.
        val owner = lifecycleOwner ?: return
        val inputData = Data.Builder()
            .putInt("ALBUM_ID", albumId)
            .build()
        val workRequest = OneTimeWorkRequestBuilder<DownloadWorker>()
            .setConstraints(transferConstraints())
            .setInputData(inputData)
            .build()
        // Each call enqueues a new request and adds an observer keyed to that request's own id.
        WorkManager.getInstance(context).enqueue(workRequest)
        WorkManager.getInstance(context).getWorkInfoByIdLiveData(workRequest.id).observe(owner) { workInfo ->
            onDownloadWorkChanged(workInfo)
        }
    }

    /**
     * A null report is ignored. Any finished state, whether succeeded, failed or cancelled, goes
     * to onDownloadFinished, and every other state counts as progress. Exceptions are logged so
     * that an observer callback never throws.
     */
    private fun onDownloadWorkChanged(workInfo: WorkInfo?) {
        try {
            if (workInfo == null) {
                return
            }
            if (workInfo.state.isFinished) {
                onDownloadFinished(workInfo.outputData)
            } else {
                onDownloadProgress(workInfo.progress, CloudDataSource.getInstance().countFiles())
            }
        } catch (e: Exception) {
            Logger3.log("test_", e)
        }
    }

    /**
     * Clears the flag and hides the overlay. The worker's output data is not read.
     */
    private fun onDownloadFinished(data: Data) {
        downloading = false
        dataBinding.rlLoad.visibility = View.GONE
    }

    /**
     * The ENQUEUED report also lands here, so downloading becomes true as soon as the job is
     * queued, even while it waits for its network constraint.
     */
    private fun onDownloadProgress(data: Data, total: Int) {
        downloading = true
        getIndex(data)
        dataBinding.rlLoad.visibility = View.VISIBLE
        dataBinding.ivPro.setImageResource(R.drawable.ic_downcloud)
    }

    /**
     * These accessors read the keys the workers put in their Data. Missing int keys read as 0 and
     * a missing array reads as null.
     */
    private fun getAlreadyNum(data: Data): Int {
        return data.getInt("ALREADY_NUM", 0)
    }

    private fun getFailedIndexes(data: Data): IntArray? {
        return data.getIntArray("FAILED_INDEX_ARRAY")
    }

    private fun getFailedNum(data: Data): Int {
        return data.getInt("FAILED_NUM", 0)
    }

    /**
     * Defaults to -1, which onUploadProgress treats as no item started yet.
     */
    private fun getIndex(data: Data): Int {
        return data.getInt("INDEX", -1)
    }

    private fun getProgress(data: Data): Float {
        return data.getFloat("PROGRESS", 0.0f)
    }

    private fun getState(data: Data): Int {
        return data.getInt("STATE", 0)
    }

    private fun getSuccessNum(data: Data): Int {
        return data.getInt("SUCCESS_NUM", 0)
    }

    /**
     * 上传相册时解析所有照片路径并发送上传指令
     */
    private suspend fun uploadAlbum(album: PhotoAlbum) {
        Logger3.log("test_",album)
        // A blank album name selects every photo. For example, an album named "" uses getAllPhotos
        // instead of a per-album query.
        val photos = if (album.albumName.isBlank()) {
            AlbumRepository.getInstance().getAllPhotos()
        } else {
            AlbumRepository.getInstance().getPhotosByAlbum(album)
        }
        // Each photo is resolved to a file, and its absolute path is what the worker receives.
        val paths = photos.map { AlbumValidator.resolve(it).absolutePath }

        Logger3.log(paths.size)
        // An empty album shows a toast and enqueues nothing, so the uploading flag is left
        // unchanged.
        if (paths.isEmpty()) {
            showToast(R.string.toast_album_empty)
        } else {
            // 直接启动上传流程
            startUpload(paths)
        }
    }

    private fun startUpload(paths: List<String>) {
        val owner = lifecycleOwner ?: return
        // toSet keeps the first occurrence of each path in order, so [a, b, a] becomes [a, b]. The
        // array is typed String? to match putStringArray.
        val safePaths = paths.toSet().toTypedArray<String?>()  // 转换为Set去重后转数组

        val inputData = Data.Builder()
            .putStringArray("UPLOAD_PATHS", safePaths)
            .build()

        val workRequest = OneTimeWorkRequestBuilder<UploadWorker>()
            .setConstraints(transferConstraints())
            .setInputData(inputData)
            .build()

        WorkManager.getInstance(context).enqueue(workRequest)
        // The observer captures the original path list, whose size is passed as the progress
        // total.
        WorkManager.getInstance(context).getWorkInfoByIdLiveData(workRequest.id).observe(owner) { workInfo ->
            onUploadWorkChanged(paths, workInfo)
        }
    }

    private fun onUploadWorkChanged(paths: List<String>, workInfo: WorkInfo?) {
        try {
            if (workInfo == null) {
                return
            }
            // Finished states go to onUploadFinished, and the rest count as progress. Exceptions
            // are logged.
            if (workInfo.state.isFinished) {
                Logger3.log("test_", workInfo)
                onUploadFinished(workInfo.outputData)
            } else {
                onUploadProgress(workInfo.progress, paths.size)
            }
        } catch (e: Exception) {
            Logger3.log("test_", e)
        }
    }

    private fun onUploadFinished(data: Data) {
        uploading = false
        // The base message uses the success, failed and already counts, in that order. It stays as
        // is when failedNum is 0.
        var message = formatResource(
            R.string.alert_upload_success_t2, getSuccessNum(data).toString(), getFailedNum(data).toString(), getAlreadyNum(data).toString()
        )
        val successNum = getSuccessNum(data)
        val failedNum = getFailedNum(data)
        val alreadyNum = getAlreadyNum(data)
        val failedIndexArray = getFailedIndexes(data)
        val failedIndexStr = StringBuffer()
        // Only a non-zero failure count can switch the message to the t4 form, which appends the
        // failed positions.
        if (failedNum != 0) {
            if (failedNum == alreadyNum) {
                message = formatResource(
                    R.string.alert_upload_success_t2, successNum.toString(), failedNum.toString(), alreadyNum.toString()
                )
            }
            // The indexes are joined with "、", and the trailing separator is removed afterwards.
            // For example, [2,5] gives "2、5", or "2th、5th" when the app language is not Chinese. The
            // non-empty check guarantees there is a separator to delete.
            if (failedIndexArray != null && failedIndexArray.isNotEmpty()) {
                failedIndexArray.toTypedArray().forEach { index ->
                    if (AppFeatures.isChineseCached()) {
                        failedIndexStr.append(index)
                    } else {
                        failedIndexStr.append("$index" + "th")
                    }
                    failedIndexStr.append("、")
                }
                failedIndexStr.deleteCharAt(failedIndexStr.length - 1)
                message = formatResource(
                    R.string.alert_upload_success_t4, successNum.toString(), failedNum.toString(), alreadyNum.toString(), failedIndexStr.toString()
                )
            }
        }

        // The overlay is hidden whatever the outcome.
        dataBinding.rlLoad.visibility = View.GONE


        // STATE 1 shows the success dialog. Otherwise failures show the failed dialog, and with no
        // failures no dialog appears at all.
        if (getState(data) == 1) {
            DialogBuildFactory(context).newTextDialogBuilder()
                .setSingleButton(true)
                .setOutsideDismissible(false)
                .setCancelable(false)
                .setTitleResource(R.string.toast_upload_success)
                .setActionTextOnly(message)
                .build()
                .bindVisibility()
                .showDialog()
        } else if (failedNum != 0) {
            DialogBuildFactory(context).newTextDialogBuilder()
                .setSingleButton(true)
                .setOutsideDismissible(false)
                .setCancelable(false)
                .setTitleResource(R.string.alert_upload_failed_title)
                .setActionTextOnly(message)
                .build()
                .bindVisibility()
                .showDialog()
        }

        // The listing is refreshed from getFilesBean so the counts reflect the upload. Errors are
        // logged here so they do not escape the finish handling.
        try {
            updateFilesUi(CloudDataSource.getInstance().getFilesBean())
        } catch (e: Exception) {
            Logger3.error("CloudFragment", "updateUIByFilesBean error", e)
        }
    }

    /**
     * The flag is set before the index check. A queued report carries no INDEX, reads -1 and
     * returns early, so the overlay appears only once the worker reports an index of at least 0.
     */
    private fun onUploadProgress(data: Data, total: Int) {
        uploading = true

        if (getIndex(data) < 0) {
            return
        }

        // Counts are refreshed on each progress report that carries an index.
        updateFilesUi(CloudDataSource.getInstance().getFilesBean())
        dataBinding.rlLoad.visibility = View.VISIBLE
        dataBinding.ivPro.setImageResource(R.drawable.ic_upcloud)
    }

    @SuppressLint("SetTextI18n")
    private fun updateFilesUi(bean: FilesBean) {
        pathList.clear()
        var photoCount = 0
        var videoCount = 0
        Logger3.log("test_", bean.list.size)
        bean.list.forEach {
            pathList.add(it.imgUri)
            if (TextUtils.equals(it.type, "img")) {
                photoCount++
            } else {
                videoCount++
            }
        }

        Logger3.log("test_", photoCount, videoCount)
        // The space label takes the number of listed files and the VIP manager's code.
        dataBinding.space.text =
            formatResourceString(R.string.space, pathList.size, VipManager.getInstance().code)
        dataBinding.imageCount.text = "" + photoCount
        dataBinding.videoCount.text = "" + videoCount
    }

    /**
     * Re-evaluated on every resume, so coming back from the purchase screen shows the current
     * account type and hides the VIP button once the user is VIP.
     */
    override fun onResume(owner: LifecycleOwner) {
        if (VipManager.getInstance().isVip()) {
            dataBinding.accountType.setText(R.string.label_account_type_vip)
            dataBinding.gotoVip.visibility = View.GONE
        } else {
            dataBinding.accountType.setText(R.string.label_account_type_basic)
            dataBinding.gotoVip.visibility = View.VISIBLE
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Stored for the WorkInfo observers created in startUpload and startDownload.
        lifecycleOwner = owner
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Cleared so that no new transfer observer is attached to a destroyed owner.
        lifecycleOwner = null
    }

    private fun showToast(@StringRes resId: Int) {
        ToastUtils.show(context, resId, Toast.LENGTH_SHORT)
    }

    /**
     * Both format helpers pass the arguments through unchanged to the same resolver.
     */
    private fun formatResourceString(@StringRes resId: Int, vararg args: Any): String {
        return StringResolver2.resolve(context, resId, *args)
    }

    private fun formatResource(@StringRes resId: Int, vararg args: Any): String {
        return StringResolver2.resolve(context, resId, *args)
    }
}

/**
 * The network constraint for cloud transfers follows the Wi-Fi-only setting: an unmetered network
 * is required when it is on, and any connected network otherwise.
 */
internal fun transferConstraints(): Constraints =
    Constraints.Builder().setRequiredNetworkType(if (EffectSettings.isOnlyWifi) NetworkType.UNMETERED else NetworkType.CONNECTED).build()
