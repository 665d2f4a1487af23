/*
 * Shows the cloud backup screen: on start it fetches the cloud file list from CloudDataSource and
 * fills the file, image and video counts. The backup button lets the user pick an album, gathers
 * that album's photo file paths and queues an UploadWorker with them. The restore button lets the
 * user pick an album and queues a DownloadWorker with its uid. Each queued request's WorkInfo
 * LiveData is observed for the view's lifetime: progress updates set the uploading or downloading
 * flag and show the rlLoad overlay, and a finished state clears the flag and hides it. When an
 * upload finishes, a result dialog is shown and the counts are refreshed, and both transfers first
 * pass a network check that follows the Wi-Fi-only switch.
 */
package com.ralbenex.telsatec.clound

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import androidx.annotation.StringRes
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.ralbenex.account.activity.OpenVipActivity
import com.ralbenex.codeutils.NetworkUtils
import com.ralbenex.commont.base.fragment.BaseViewDataBindingFragment
import com.ralbenex.commont.dialog.DialogBuildFactory
import com.ralbenex.database.bean.PhotoAlbum
import com.ralbenex.database.bean.PhotoBean
import com.ralbenex.telsatec.R
import com.ralbenex.telsatec.clound.bean.FilesBean
import com.ralbenex.telsatec.clound.service.DownloadWorker
import com.ralbenex.telsatec.clound.service.UploadWorker
import com.ralbenex.telsatec.databinding.FragmentCloudNewBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.yokeyword.fragmentation.anim.FragmentAnimator
import unnamed.AlbumRepository
import unnamed.AlbumValidator
import unnamed.AppFeatures
import unnamed.EffectSettings
import unnamed.InAppPurchaseTracker
import unnamed.LogUtils2
import unnamed.VipManager
import unnamed.runWithLoading
import java.util.Objects
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds

@SuppressLint("SetTextI18n")
class CloudFragment : BaseViewDataBindingFragment<FragmentCloudNewBinding>() {

    /**
     * Cloud file URIs from the last FilesBean shown; updateUiByFilesBean clears and refills it,
     * and while it is empty the restore button refuses to start.
     */
    private val paths: MutableList<String> by lazy {
        createPaths()
    }

    /**
     * Becomes true on the first progress update of an upload or download work and false when that
     * work finishes; while true, a second click only shows a toast.
     */
    private var uploading: Boolean = false
    private var downloading: Boolean = false

    override fun getLayoutId(): Int = R.layout.fragment_cloud_new

    /**
     * Wired to the backup, restore and VIP buttons in initData and dispatched by view id.
     */
    fun onClick(v: View) {
        when (v.id) {
            R.id.goto_vip -> {
                if (!VipManager.getInstance().isVip()) {
                    InAppPurchaseTracker.setSourceCode(10)
                    startActivity(Intent(_mActivity, OpenVipActivity::class.java))
                }
            }
            R.id.backups -> {
                if (uploading) {
                    showToast(R.string.toast_upload_ing)
                    return
                }
                if (!checkNetworkForTransfer()) return

                // requireNonNull throws a NullPointerException if the fragment has no activity, so
                // the dialog is never built without one.
                val chooseAlbumDialog = CloudChooseAlbumDialog(Objects.requireNonNull(_mActivity),
                    com.ralbenex.usercenter.R.string.upload,
                    object : CloudChooseAlbumDialog.AlbumSelectListener {
                        override fun onAlbumChosen(dialog: CloudChooseAlbumDialog, album: PhotoAlbum) {
                            dialog.dismiss()
                            // The loading view is shown before the coroutine starts and hidden in
                            // invokeOnCompletion, which runs after a normal end, after the early
                            // return for an empty album, and on cancellation.
                            showLoading(false)
                            // Runs in the view lifecycle scope, so the coroutine is cancelled when
                            // the view is destroyed.
                            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                                LogUtils2.log("test_", album)
                                // A blank album name means every photo is uploaded, not just one
                                // album.
                                val photoBeans: List<PhotoBean> = if (album.albumName.isBlank()) {
                                    AlbumRepository.getInstance().getAllPhotos()
                                } else {
                                    AlbumRepository.getInstance().getAlbumPhotos(album)
                                }
                                // This local list shadows the paths field; the field is not
                                // changed here.
                                val paths = mutableListOf<String>()
                                photoBeans.forEach {
                                    paths.add(AlbumValidator.getPhotoFile(it).absolutePath)
                                }
                                LogUtils2.log(paths.size)
                                // An album with no photos gets a toast, and no work is queued.
                                if (paths.isEmpty()) {
                                    this@CloudFragment.showToast(R.string.toast_album_empty)
                                    return@launch
                                }
                                startUpload(paths)
                            }.invokeOnCompletion {
                                hideLoading()
                            }
                        }
                    })
                chooseAlbumDialog.show()
            }
            R.id.recovery -> {
                // The field holds entries only after a FilesBean with at least one file was shown,
                // so an empty list stops the restore before any dialog opens.
                if (paths.size == 0) {
                    showToast(R.string.toast_download_failed)
                    return
                }
                if (downloading) {
                    showToast(R.string.toast_download_ing)
                    return
                }
                if (!checkNetworkForTransfer()) return
                val chooseAlbumDialog = CloudChooseAlbumDialog(Objects.requireNonNull(_mActivity),
                    com.ralbenex.usercenter.R.string.reduction,
                    object : CloudChooseAlbumDialog.AlbumSelectListener {
                        override fun onAlbumChosen(dialog: CloudChooseAlbumDialog, album: PhotoAlbum) {
                            dialog.dismiss()
                            // The worker receives this uid under the ALBUM_ID key.
                            startDownload(album.uid)
                        }

                    })
                chooseAlbumDialog.show()
            }
            else -> {}
        }
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return FragmentAnimator(
            android.R.anim.fade_in,
            android.R.anim.fade_out,
            android.R.anim.fade_in,
            android.R.anim.fade_out
        )
    }

    /**
     * Runs on every resume, so a VIP status bought on the purchase screen shows up as soon as the
     * user comes back.
     */
    override fun onResume() {
        super.onResume()
        if (VipManager.getInstance().isVip()) {
            requireBinding().accountType.setText(R.string.label_account_type_vip)
            requireBinding().gotoVip.visibility = View.GONE
        } else {
            requireBinding().accountType.setText(R.string.label_account_type_basic)
            requireBinding().gotoVip.visibility = View.VISIBLE
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        bindBackClick(requireBinding().back)
        // Uses the fragment's lifecycle scope, so this work is tied to the fragment rather than to
        // its view.
        lifecycleScope.launch {
            try {
                // The fetch runs inside runWithLoading, and the UI is updated on the main thread
                // only after the fetch returns.
                runWithLoading(this@CloudFragment, true, 0.5.seconds) {
                    LogUtils2.log("====")
                    val filesBean = CloudDataSource.getInstance().fetchFilesBean()
                    LogUtils2.log("test_", filesBean)
                    withContext(Dispatchers.Main) { updateUiByFilesBean(filesBean) }
                }
            } catch (e: Exception) {
                // Every exception is logged; a CancellationException also closes the page.
                when (e) {
                    is CancellationException -> {
                        withContext(Dispatchers.Main) {
                            closePage()
                        }
                    }
                }
                LogUtils2.log("test_cloud", e)
            }
        }
        val cloudBinding = requireBinding()
        // The switch gets its stored value before the listener is attached, so setting it here
        // does not call onWifiOnlyChanged.
        cloudBinding.onlyWifi.isChecked = EffectSettings.isOnlyWifi
        cloudBinding.onlyWifi.setOnCheckedChangeListener(this::onWifiOnlyChanged)
        cloudBinding.backups.setOnClickListener(this::onClick)
        cloudBinding.recovery.setOnClickListener(this::onClick)
        cloudBinding.gotoVip.setOnClickListener(this::onClick)
    }

    private fun onWifiOnlyChanged(button: CompoundButton, checked: Boolean) {
        EffectSettings.isOnlyWifi = checked
    }

    /**
     * Returns whether a transfer may start. With Wi-Fi-only on, only a Wi-Fi connection passes,
     * and a failure opens a dialog that cannot be cancelled. With it off, any connection passes,
     * and a failure shows a toast.
     */
    private fun checkNetworkForTransfer(): Boolean {
        val onlyWifi = EffectSettings.isOnlyWifi
        var isPassed = false
        if (onlyWifi) {
            isPassed = NetworkUtils.isWifiConnected()
            if (!isPassed) {
                DialogBuildFactory(this).newTextDialogBuilder()
                    .setSingleButton(true)
                    .setCancelable(false)
                    .setOutsideDismissible(false)
                    .setTitleResource(com.ralbenex.commont.R.string.v_dialog_title)
                    .setActionResOnly(R.string.alert_wifi_tag)
                    .build()
                    .bindVisibility()
                    .showDialog()
            }
        } else {
            isPassed = NetworkUtils.isConnected()
            if (!isPassed) {
                showToast(com.ralbenex.commont.R.string.not_network)
            }
        }
        return isPassed
    }

    private fun startUpload(imgPaths: List<String>) {
        val strings = imgPaths.toTypedArray<String?>()
        // The worker reads the list under UPLOAD_PATHS; the fragment keeps imgPaths for the total
        // count used in progress updates.
        val inputData = Data.Builder().putStringArray("UPLOAD_PATHS", strings).build()
        val request = OneTimeWorkRequestBuilder<UploadWorker>()
            .setConstraints(transferConstraints())
            .setInputData(inputData)
            .build()
        WorkManager.getInstance(_mActivity).enqueue(request)

        // Observing with viewLifecycleOwner stops the updates when the view is destroyed;
        // WorkManager keeps the queued work running.
        WorkManager.getInstance(_mActivity).getWorkInfoByIdLiveData(request.id)
            .observe(viewLifecycleOwner, Observer<WorkInfo?> {
                this@CloudFragment.onUploadWorkInfo(imgPaths, it)
            })
    }

    /**
     * Rebuilds the paths field and the counts from one FilesBean. An entry counts as an image only
     * if its type is exactly "img"; anything else counts as a video. For example, types img, img,
     * mp4 give imageCount 2, videoCount 1 and three paths.
     */
    private fun updateUiByFilesBean(filesBean: FilesBean) {
        requireBinding().apply {
            paths.clear()
            LogUtils2.log("test_", filesBean.list.size)
            var imgNum = 0
            var videoNum = 0
            filesBean.list.forEach {
                paths.add(it.imgUri)
                if (TextUtils.equals(it.type, "img")) {
                    imgNum++
                } else {
                    videoNum++
                }
            }
            LogUtils2.log("test_", imgNum, videoNum)
            // The space label is formatted with the number of cloud files and the VIP code;
            // getStringSafe keeps this working when the fragment is not attached.
            space.text = getStringSafe(R.string.space, paths.size, VipManager.getInstance().code)
            imageCount.text = imgNum.toString()
            videoCount.text = videoNum.toString()
        }
    }

    /**
     * A null WorkInfo is ignored. A finished state covers success, failure and cancellation.
     * Exceptions, such as requireBinding after the view is gone, are logged and not rethrown.
     */
    private fun onDownloadWorkInfo(it: WorkInfo?) {
        try {
            if (it == null) return
            if (it.state.isFinished) {
                onDownloadFinished(it.outputData)
            } else {
                onDownloadProgress(it.progress, CloudDataSource.getInstance().countFiles())
            }
        } catch (e: Exception) {
            LogUtils2.log("test_", e)
        }
    }

    /**
     * Works like onDownloadWorkInfo, but the number of progress steps is the size of the uploaded
     * path list.
     */
    private fun onUploadWorkInfo(imgPaths: List<String>, it: WorkInfo?) {
        try {
            if (it == null) return
            if (it.state.isFinished) {
                LogUtils2.log("test_", it)
                showUploadResult(it.outputData)
            } else {
                onUploadProgress(it.progress, imgPaths.size)
            }
        } catch (e: Exception) {
            LogUtils2.log("test_", e)
        }
    }

    private fun startDownload(albumUid: Int) {
        LogUtils2.log("test_", "startDownload", albumUid)
        // The album uid reaches DownloadWorker as its only input.
        val inputData = Data.Builder().putInt("ALBUM_ID", albumUid).build()
        val request = OneTimeWorkRequestBuilder<DownloadWorker>()
            .setConstraints(transferConstraints())
            .setInputData(inputData)
            .build()
        val workManager = WorkManager.getInstance(
            _mActivity
        )
        workManager.enqueue(request)
        val callback = Observer<WorkInfo?> {
            this@CloudFragment.onDownloadWorkInfo(it)
        }
        WorkManager.getInstance(_mActivity).getWorkInfoByIdLiveData(request.id)
            .observe(viewLifecycleOwner, callback)
    }

    private fun createPaths() = mutableListOf<String>()

    /**
     * Sets the downloading flag and shows the overlay with the download icon on every progress
     * update.
     */
    private fun onDownloadProgress(progress: Data, pathNum: Int) {
        downloading = true
        val index = getIndex(progress)
        requireBinding().rlLoad.visibility = View.VISIBLE
        requireBinding().ivPro.setImageResource(R.drawable.ic_downcloud)
    }

    /**
     * The key readers return a default when the worker did not set a key: INDEX gives -1, the
     * counts and STATE give 0, and FAILED_INDEX_ARRAY gives null.
     */
    private fun getIndex(progress: Data) = progress.getInt("INDEX", -1)
    private fun getProgress(progress: Data) = progress.getFloat("PROGRESS", 0f)
    private fun getFailedIndexArray(outputData: Data) = outputData.getIntArray("FAILED_INDEX_ARRAY")
    private fun getFailedNum(outputData: Data) = outputData.getInt("FAILED_NUM", 0)
    private fun getSuccessNum(outputData: Data) = outputData.getInt("SUCCESS_NUM", 0)
    private fun getAlreadyNum(outputData: Data) = outputData.getInt("ALREADY_NUM", 0)
    private fun getState(outputData: Data) = outputData.getInt("STATE", 0)

    /**
     * Clears the flag and hides the overlay; no result dialog is shown for downloads.
     */
    private fun onDownloadFinished(outputData: Data) {
        downloading = false
        requireBinding().rlLoad.visibility = View.GONE
    }

    private fun onUploadProgress(progress: Data, pathNum: Int) {
        uploading = true
        val index = getIndex(progress)
        // Progress data without INDEX, such as WorkManager's empty initial progress, reads as -1
        // and returns before any UI change, although the uploading flag is already set.
        if (index < 0) {
            return
        }
        // The counts are refreshed from CloudDataSource on each progress step with an index.
        updateUiByFilesBean(CloudDataSource.getInstance().getFilesBean())
        requireBinding().rlLoad.visibility = View.VISIBLE
        requireBinding().ivPro.setImageResource(R.drawable.ic_upcloud)
    }

    /**
     * Builds a summary message from the success, failed and already-present counts and shows it in
     * a dialog.
     */
    private fun showUploadResult(outputData: Data) {
        uploading = false
        val successNum = getSuccessNum(outputData)
        val failedNum = getFailedNum(outputData)
        val alreadyNum = getAlreadyNum(outputData)
        val failedIndexArray = getFailedIndexArray(outputData)
        var message = getString(
            R.string.alert_upload_success_t2,
            successNum.toString(),
            failedNum.toString(),
            alreadyNum.toString()
        )
        val tempBuffer = StringBuffer()
        if (failedNum != 0) {
            if (failedNum == alreadyNum) {
                message = getString(
                    R.string.alert_upload_success_t2,
                    successNum.toString(),
                    failedNum.toString(),
                    alreadyNum.toString()
                )
            }
            // When failed indexes are given, they are listed in the message. Outside Chinese each
            // index gets a "th" suffix, so [2, 5] becomes "2th、5th".
            if (failedIndexArray != null && failedIndexArray.isNotEmpty()) {
                val result = failedIndexArray.toTypedArray()
                for (aa in result) {
                    if (AppFeatures.isChineseCached()) {
                        tempBuffer.append(aa)
                    } else {
                        tempBuffer.append("${aa}th")
                    }
                    tempBuffer.append("、")
                }
                // The array is not empty here, so the buffer always ends with one trailing "、",
                // which this removes.
                tempBuffer.deleteCharAt(tempBuffer.length - 1)
                message = getString(
                    R.string.alert_upload_success_t4,
                    successNum.toString(),
                    failedNum.toString(),
                    alreadyNum.toString(),
                    tempBuffer.toString()
                )
            }
        }
        requireBinding().rlLoad.visibility = View.GONE
        // STATE 1 takes priority and gives the success title even when some files failed.
        // Otherwise any failure gives the failure title, and with no failures and another state no
        // dialog appears.
        when {
            getState(outputData) == 1 -> {
                DialogBuildFactory(this).newTextDialogBuilder()
                    .setSingleButton(true)
                    .setCancelable(false)
                    .setOutsideDismissible(false)
                    .setTitleResource(R.string.toast_upload_success)
                    .setActionTextOnly(message)
                    .build()
                    .bindVisibility()
                    .showDialog()
            }
            failedNum != 0 -> {
                DialogBuildFactory(this).newTextDialogBuilder()
                    .setSingleButton(true)
                    .setCancelable(false)
                    .setOutsideDismissible(false)
                    .setTitleResource(R.string.alert_upload_failed_title)
                    .setActionTextOnly(message)
                    .build()
                    .bindVisibility()
                    .showDialog()
            }
        }
        // The counts are refreshed after the result; an error here is only logged.
        try {
            updateUiByFilesBean(CloudDataSource.getInstance().getFilesBean())
        } catch (e: Exception) {
            // Logs with the current stack settings and puts the previous ones back afterwards.
            val stackOffset = LogUtils2.config.stackOffset
            val methodCount = LogUtils2.config.methodCount
            if (LogUtils2.config.enabled) {
                // Reads the current settings under the config lock so that both values come from
                // the same moment.
                val (previousOffset, previousCount) = synchronized(LogUtils2.config) {
                    LogUtils2.config.stackOffset to LogUtils2.config.methodCount
                }
                LogUtils2.config.stackOffset = stackOffset
                LogUtils2.config.methodCount = methodCount
                try {
                    LogUtils2.e("CloudFragment", "updateUIByFilesBean error", e)
                } finally {
                    synchronized(LogUtils2.config) {
                        // The earlier settings are put back only if no other caller changed them
                        // during the log call, so a change made by someone else is kept.
                        if (LogUtils2.config.stackOffset == stackOffset && LogUtils2.config.methodCount == methodCount) {
                            LogUtils2.config.stackOffset = previousOffset
                            LogUtils2.config.methodCount = previousCount
                        }
                    }
                }
            }
        }
    }

    /**
     * When attached, this uses the fragment's getString; otherwise it uses the activity's
     * resources, and a missing resource prints the stack trace and yields an empty string.
     */
    private fun getStringSafe(@StringRes resId: Int, vararg formatArgs: Any) =
        if (isAdded) {
            getString(resId, *formatArgs)
        } else {
            try {
                _mActivity.resources.getString(resId, *formatArgs)
            } catch (e: Resources.NotFoundException) {
                e.printStackTrace()
                ""
            }
        }

    companion object {
        /**
         * Returns a new fragment with an empty Bundle as its arguments.
         */
        fun createInstance(): CloudFragment {
            val bundle = Bundle()
            val fragment = CloudFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
