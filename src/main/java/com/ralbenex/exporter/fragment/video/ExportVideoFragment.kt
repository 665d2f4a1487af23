/*
 * Takes one or more parcelled video sources from the fragment arguments and converts each one with
 * an ffmpeg command, then saves it to media storage or shares the first one. Format, maximum size
 * and frame rate come from three check-button groups, and are read into an ExportParameter each
 * time a save or share starts. exportVideo runs on the IO dispatcher and returns a cached output
 * when the same source and parameter were already exported. Otherwise it builds a command line and
 * suspends until the FFmpegCommands completion callback fires, then hands the produced file to
 * Media. SAF protocol URLs registered while building a command are collected in a shared set and
 * unregistered after every run. Locked size or frame-rate choices are gated through UnlockHelper,
 * and VIP users get position 1 preselected and the VIP group hidden.
 */
package com.ralbenex.exporter.fragment.video

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.lifecycle.lifecycleScope
import com.arthenica.ffmpegkit.FFmpegKitConfig
import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback
import com.arthenica.ffmpegkit.ReturnCode
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.base.fragment.BaseViewDataBindingFragment
import com.ralbenex.commont.dialog.DialogBuildFactory
import com.ralbenex.commont.dialog.SimpleDialog
import com.ralbenex.commont.source.FileSource
import com.ralbenex.commont.source.UriSource
import com.ralbenex.commont.source.VideoSource
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.exporter.R
import com.ralbenex.exporter.databinding.FragmentExportVideoBinding
import com.ralbenex.exporter.widget.button.SaveCheckButtonGroup
import me.yokeyword.fragmentation.SupportActivity
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import unnamed.AppFeatures
import unnamed.EffectSettings
import unnamed.CommandLineBuilder
import unnamed.CommonDialog
import unnamed.ExportOutput
import unnamed.ExportParameter
import unnamed.ExportSaveButton
import unnamed.FFmpegCommands
import unnamed.FileUtils
import unnamed.InAppPurchaseTracker
import unnamed.Logger3 as Log2
import unnamed.Media
import unnamed.RecentContentManager
import unnamed.Router
import unnamed.ToastUtils
import unnamed.UriUtils
import unnamed.VipManager

class ExportVideoFragment : BaseViewDataBindingFragment<FragmentExportVideoBinding>(),
    SaveCheckButtonGroup.OnCheckChangeListener {

    /**
     * Filled from the arguments in initData, which clears it first so that running initData again
     * does not duplicate entries.
     */
    private val sources: ArrayList<VideoSource> by lazy { ArrayList<VideoSource>() }
    /**
     * Stays -1 unless exportAction is 1, in which case a background read of the first source
     * overwrites it. onCheckChanged compares it with 20 * 1000, so the unread value -1 never
     * triggers the tip.
     */
    private var duration: Long = -1

    /**
     * Holds finished exports, matched by source and parameter. It is written from IO coroutines
     * while findOutput iterates it, and a copy-on-write list iterates over a snapshot.
     */
    private val outputs: CopyOnWriteArrayList<ExportOutput> by lazy { CopyOnWriteArrayList<ExportOutput>() }
    /**
     * Null until getFfmpegInputPath registers its first SAF URL. clearSafProtocolUrls resets it to
     * null after unregistering the URLs.
     */
    private var safProtocolUrls: MutableSet<String>? = null
    /**
     * A value of 1 turns on the duration read, the name prefix and the recent-content import. The
     * value is also passed to ExportSaveButton.
     */
    private var exportAction = 0

    companion object {
        const val ARG_EXPORT_ACTION = "EXPORT_ACTION"

        /**
         * Wraps a single item in a list and defaults to action 1, while the list variant defaults
         * to 0.
         */
        fun createFromParcelable(parcelable: Parcelable, exportAction: Int = 1): ExportVideoFragment {
            return createFromList(arrayListOf<Parcelable>(parcelable), exportAction)
        }

        fun createFromList(list: ArrayList<Parcelable>, exportAction: Int = 0): ExportVideoFragment {
            val args = Bundle()
            args.putParcelableArrayList("DEFAULT_KEY", list)
            args.putInt(ARG_EXPORT_ACTION, exportAction)

            return ExportVideoFragment().apply {
                arguments = args
            }
        }
    }

    /**
     * Lazy, so supportActivity is only touched the first time the tip is shown.
     */
    private val saveTipDialog: SimpleDialog by lazy {
        SimpleDialog(supportActivity).setMessageRes(R.string.save_gif_duration_tip)
    }

    @Composable
    private fun composeContent() {
        ExportSaveButton(exportAction) {
            onExportActionSelected(it)
        }
    }

    /**
     * Action values 0 and 2 export every source. Any other value exports and shares only the first
     * source. isFastClick drops rapid repeated taps so two exports do not start at once.
     */
    private fun onExportActionSelected(it: Int) {
        if (BaseActivity.isFastClick()) return
        if (it == 0 || it == 2) {
            saveAllVideos()
        } else {
            shareVideo()
        }
    }

    /**
     * Reads the action from the arguments, with 0 when it is absent. onSupportVisible repeats the
     * VIP check, so the group also disappears after returning from the VIP page.
     */
    override fun onContentCreated(binding: FragmentExportVideoBinding) {
        exportAction = arguments?.getInt(ARG_EXPORT_ACTION, 0) ?: 0
        applyWindowInsets(binding, false)

        requireBinding().saveCompose.setContent { composeContent() }

        if (VipManager.getInstance().isVip()) {
            requireBinding().vipGroup.visibility = View.GONE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_export_video
    }

    override fun initData(savedInstanceState: Bundle?) {
        bindBackClick(requireBinding().backButton)

        sources.clear()
        // Any exception from reading the arguments or from VideoSource.create is swallowed.
        // Sources added before the failure are kept, and the fragment pops if none were added.
        try {
            val list = arguments?.getParcelableArrayList<Parcelable>("DEFAULT_KEY")
            if (list != null) {
                val destination = sources
                for (value in list) {
                    destination.add(VideoSource.create(value))
                }
            }
        } catch (ignored: Exception) {
        }

        if (sources.isEmpty()) {
            pop()
            return
        }

        if (exportAction == 1) {
            val videoSource = sources.firstOrNull()
            videoSource?.let { f ->
                lifecycleScope.launch(Dispatchers.IO) {
                    // Written on an IO thread and read on the main thread in onCheckChanged. Until
                    // the read finishes, the value stays -1.
                    duration = VideoInfo.readDuration(supportActivity, f)
                }
            }
        }

        if (EffectSettings.reviewAppSwitch) {
            UnlockHelper.requestReview(supportActivity) {
                logReviewResult(it)
            }
        }

        val vipMode = requireBinding().saveVipButton
        // Tapping the VIP button opens the VIP page through skipVipPage.
        BaseActivity.setClickListener(vipMode, ::skipVipPage)

        val vip = VipManager.getInstance().isVip()
        requireBinding().run {
            formatGroup.setOnCheckChangeListener(this@ExportVideoFragment)
            sizeGroup.setOnCheckChangeListener(this@ExportVideoFragment)
            frameRateGroup.setOnCheckChangeListener(this@ExportVideoFragment)

            // For VIP users, position 1 maps to 4096 and 60 in buildExportParams.
            if (vip) {
                sizeGroup.setCheck(1)
                frameRateGroup.setCheck(1)
            }
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()

        if (VipManager.getInstance().isVip()) {
            requireBinding().vipGroup.visibility = View.GONE
        }
    }

    private fun skipVipPage(it: View) {
        // Source code 14 is set before navigating to the VIP page.
        InAppPurchaseTracker.setSourceCode(14)
        Router.builder().module("User").action("UserVip").build().navigate()
    }

    override fun onInterceptCheck(
        checkButtonGroup: SaveCheckButtonGroup,
        b: Boolean,
        lastCheckPosition: Int,
        changePosition: Int
    ): Boolean {
        // Only a change that turns on a locked position is intercepted. In that case the source
        // code is set to 6 for size or 5 for frame rate, and the result comes from
        // UnlockHelper.checkUnlock(4). Every other change returns false.
        if (b) {
            if (checkButtonGroup.isLocked(changePosition)) {
                if (checkButtonGroup.id == requireBinding().sizeGroup.id) {
                    InAppPurchaseTracker.setSourceCode(6)
                } else if (checkButtonGroup.id == requireBinding().frameRateGroup.id) {
                    InAppPurchaseTracker.setSourceCode(5)
                }
                return UnlockHelper.checkUnlock(4, supportActivity)
            }
        }
        return false
    }

    override fun onCheckChanged(
        checkButtonGroup: SaveCheckButtonGroup,
        b: Boolean,
        lastCheckPosition: Int,
        checkPosition: Int
    ) {
        if (checkButtonGroup.id == R.id.format) {
            // Format position 2 hides the frame-rate group, because buildFfmpegCommand then forces
            // -r 10 and ignores the chosen rate. Leaving position 2 shows the group again.
            if (checkPosition == 2) {
                requireBinding().frameRateGroup.visibility = View.GONE

                // The tip matches the 20-unit -t cut that buildFfmpegCommand applies to format 2.
                if (duration > 20 * 1000) {
                    Log2.log(duration)
                    saveTipDialog.show()
                }
            } else if (lastCheckPosition == 2) {
                requireBinding().frameRateGroup.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The export parameters are captured once before the coroutine starts, so changing a check
     * during the export does not affect it.
     */
    private fun saveAllVideos() {
        showLoading()

        val h = buildExportParams()
        val job = lifecycleScope.launch(Dispatchers.IO) {
            var allSuccess = true
            // Iterates a copy of sources, and a failed source does not stop the rest. One null
            // result is enough to report failure for the whole batch.
            for (source in ArrayList<VideoSource>(sources)) {
                val outputUri = exportVideo(source, h)
                if (outputUri == null) {
                    allSuccess = false
                }
            }

            UnlockHelper.refresh()

            withContext(Dispatchers.Main) {
                if (allSuccess) {
                    showSaveSuccess(supportActivity)
                } else {
                    ToastUtils.show(activity, R.string.save_result_fail, Toast.LENGTH_LONG)
                }
            }
        }

        // Runs on normal completion, failure or cancellation, so the loading view is always
        // dismissed.
        job.invokeOnCompletion { hideLoading() }
    }

    /**
     * The first button opens the main activity through skipMainActivity.
     */
    private fun showSaveSuccess(act: SupportActivity) {
        DialogBuildFactory(act).newTextDialogBuilder().setTitleRes(
            com.ralbenex.commont.R.string.dialog_tip
        ).setActionResSimple(R.string.save_result_success)
            .setConfirmButtonRes(com.ralbenex.commont.R.string.dialog_confirm)
            .setCancelButtonRes(R.string.back_main)
            .build()
            .bindVisibility(true)
            .setOnFirstButton(::skipMainActivity)
            .showDialog()
    }

    private fun skipMainActivity(dialog: CommonDialog, textView: TextView) {
        Router.builder().action("MainActivity").module("Main").build().call()
        dialog.initView()
    }

    private fun logReviewResult(task: Result<Any>) {
        Log2.log("test_", "reviewApp", task)
    }

    /**
     * Shares only the first source. Parameters are read before the empty check, and loading is
     * shown only once there is something to export.
     */
    private fun shareVideo() {
        val h = buildExportParams()
        val sour = sources.firstOrNull()
        if (sour == null) {
            ToastUtils.show(activity, R.string.save_result_fail, Toast.LENGTH_LONG)
            return
        }

        showLoading()

        val job = lifecycleScope.launch(Dispatchers.IO) {
            val copy = exportVideo(sour, h)

            UnlockHelper.refresh()

            withContext(Dispatchers.Main) {
                if (copy != null) {
                    try {
                        val intent = Intent(Intent.ACTION_SEND)
                        // The Uri returned by Media is sent as the stream. Any failure to start
                        // the chooser is reported instead of crashing.
                        intent.putExtra(Intent.EXTRA_STREAM, copy)
                        intent.putExtra(Intent.EXTRA_TEXT, "TelsaTec")
                        intent.setType("video/*")
                        startActivity(intent)
                    } catch (e: Exception) {
                        AppFeatures.reportException(e)
                    }
                } else {
                    ToastUtils.show(activity, R.string.save_result_fail, Toast.LENGTH_LONG)
                }
            }
        }

        job.invokeOnCompletion { hideLoading() }
    }

    /**
     * A cached Uri is returned first, so saving and then sharing with unchanged settings does not
     * encode again.
     */
    private suspend fun exportVideo(source: VideoSource, h: ExportParameter): Uri? {
        val output = findOutput(source, h)
        if (output != null) {
            return output.uri
        }

        val pair = try {
            // Resumes with the output path on success. It resumes with null for empty video info,
            // a null command, a non-success return code or any non-cancellation exception, and
            // rethrows cancellation.
            suspendCancellableCoroutine<String?> { cancellableContinuation ->
                try {
                    val a = VideoInfo(requireContext(), source)
                    if (a.isEmpty()) {
                        cancellableContinuation.resume(null)
                    } else {
                        val w = buildFfmpegCommand(source, a, h)
                        if (w == null) {
                            cancellableContinuation.resume(null)
                        } else {
                            Log2.log("test_", w)
                            val execute = FFmpegCommands.executeWithCallback(w.toString(),
                                FFmpegSessionCompleteCallback { task ->
                                    cancellableContinuation.resume(
                                        if (ReturnCode.isSuccess(task.returnCode)) w.last else null
                                    )
                                }
                            )

                            // When the coroutine is cancelled, for example when lifecycleScope
                            // ends, the running ffmpeg session is cancelled by its id.
                            cancellableContinuation.invokeOnCancellation {
                                FFmpegCommands.cancel(execute.sessionId)
                            }
                        }
                    }
                } catch (e: Exception) {
                    if (e is CancellationException) {
                        throw e
                    }
                    cancellableContinuation.resume(null)
                }
            }
        } finally {
            // Runs on success, failure and cancellation alike. The URLs registered inside
            // buildFfmpegCommand are therefore always released after the session.
            clearSafProtocolUrls()
        }

        if (pair.isNullOrEmpty()) {
            return null
        }

        val copy = File(pair)
        // Strips the extension for the media name. If getFileExtension() returns "mp4", then
        // "/out/clip_1.mp4" gives "clip_1" and ".mp4".
        val name = copy.name.removeSuffix(".${h.getFileExtension()}")

        val save = Media.saveVideoFromPath(pair, name, ".${h.getFileExtension()}")
        // Only saved results are cached, so a failed export is retried on the next request.
        if (save != null) {
            recordOutput(source, h, save)
        }
        return save
    }

    /**
     * Caches the result for findOutput. In action 1 the saved Uri is also added to the recent
     * content.
     */
    private fun recordOutput(v: VideoSource, h: ExportParameter, u: Uri) {
        val output = ExportOutput(v, h, u)
        outputs.add(output)

        if (exportAction == 1) {
            RecentContentManager.importRecentUri(u, true)
        }
    }

    /**
     * Linear scan comparing source and parameter with ==, returning the first match or null.
     */
    private fun findOutput(v: VideoSource, h: ExportParameter): ExportOutput? {
        for (output in outputs) {
            if (output.source == v && output.parameter == h) {
                return output
            }
        }
        return null
    }

    /**
     * Nulls the field before unregistering, so a second call does nothing. An exception is logged,
     * and any URLs not yet unregistered are skipped.
     */
    private fun clearSafProtocolUrls() {
        try {
            val set = safProtocolUrls
            if (set != null) {
                safProtocolUrls = null
                for (s in set) {
                    FFmpegKitConfig.unregisterSafProtocolUrl(s)
                }
            }
        } catch (e: Exception) {
            Log2.log("test_", "clearSafProtocolUrlSet", e)
        }
    }

    /**
     * Builds the arguments in this order: input, an optional scale filter, time and rate options,
     * codec options, then the output path. Returns null when the source has no local file.
     */
    private fun buildFfmpegCommand(
        videoSource: VideoSource,
        a: VideoInfo,
        h: ExportParameter
    ): CommandLineBuilder? {
        val localFile = resolveLocalFile(videoSource)
        if (localFile == null) {
            return null
        }
        var myName = localFile.name
        val extension = FileUtils.getExtension(localFile)
        // With no extension, the whole file name is kept.
        if (extension.isNotEmpty()) {
            myName = myName.removeSuffix(".${extension}")
        }
        // In mode 1, "clip 1.mp4" becomes output name "TelsaTec_clip_1".
        if (exportAction == 1) {
            myName = "TelsaTec_${myName}"
        }

        val videoName = myName.trim().replace(" ", "_")
        val absolutePath = FileUtils.getOutputFile(videoName, h.getFileExtension()).absolutePath

        // Scaling is added only when the size from a.getSize differs from the source size.
        val encodeSize = a.getSize(h.maxSize)
        val w = CommandLineBuilder()
        w.appendInput(getFfmpegInputPath(videoSource, localFile))
        Log2.log("test_", a, encodeSize)
        if (encodeSize.width != a.width || encodeSize.height != a.height) {
            // For rotated video the two values are swapped, so an encodeSize of 1280x720 becomes
            // scale=720:1280.
            if (a.isRotated()) {
                w.appendSpaced("-vf")
                    .appendSpaced("scale=${encodeSize.height}:${encodeSize.width}")
            } else {
                w.appendSpaced("-vf")
                    .appendSpaced("scale=${encodeSize.width}:${encodeSize.height}")
            }
        }
        // Format 2 cuts to 20 and fixes 10 frames per second. Other formats add -r only when the
        // integer part of the source rate differs: 29.97 becomes 29, which differs from 30, so -r
        // 30 is added.
        if (h.format == 2) {
            w.appendSpaced("-t").appendSpaced("20")
            w.appendSpaced("-r").appendSpaced("10")
        } else {
            if (a.frameRate.toInt() != h.frameRate) {
                w.appendSpaced("-r")
                w.appendSpaced("${h.frameRate}")
            }
        }
        // Format 2 drops audio with -an. Other formats encode with libx264 and aac using the
        // superfast preset and faststart.
        val a2 = if (h.format == 2) {
            listOf<String>("-strict", "-2", "-an")
        } else {
            listOf<String>(
                "-vcodec",
                "libx264",
                "-strict",
                "-2",
                "-acodec",
                "aac",
                "-preset",
                "superfast",
                "-movflags",
                "faststart"
            )
        }
        for (s2 in a2) {
            w.appendSpaced(s2)
        }
        // exportVideo takes w.last as the finished file path on success, so the output path is
        // appended last.
        w.setAndAppend(absolutePath)
        return w
    }

    /**
     * Falls back to the absolute file path before Android Q, for base sources that are not
     * UriSource, and on any exception.
     */
    private fun getFfmpegInputPath(videoSource: VideoSource, localFile: File): String {
        return try {
            // From Android Q on, when the base is a UriSource, ffmpeg reads through a SAF
            // protocol URL instead of the resolved file path.
            if (AppFeatures.isAndroidQOrLater()) {
                val baseSource = videoSource.getNoWrapperSource()
                if (baseSource is UriSource) {
                    val sureUri = baseSource.uri
                    // Log with the current caller settings, then restore the previous ones
                    val offset = Log2.config().stackOffset()
                    val depth = Log2.config().stackDepth()
                    if (Log2.config().isEnabled()) {
                        val savedOffset: Int
                        val savedDepth: Int
                        // Reads the current stack settings under the config lock so they can be
                        // put back after printing.
                        synchronized(Log2.config()) {
                            savedOffset = Log2.config().stackOffset()
                            savedDepth = Log2.config().stackDepth()
                        }
                        Log2.config().setStackOffset(offset)
                        Log2.config().setStackDepth(depth)
                        try {
                            Log2.print(
                                "can't read file directly, use SAF protocol, path: " + localFile.absolutePath,
                                "source: " + videoSource,
                                sureUri
                            )
                        } finally {
                            synchronized(Log2.config()) {
                                // Restores the saved values only when nobody changed them
                                // meanwhile, so a concurrent change is kept.
                                if (Log2.config().stackOffset() == offset && Log2.config().stackDepth() == depth) {
                                    Log2.config().setStackOffset(savedOffset)
                                    Log2.config().setStackDepth(savedDepth)
                                }
                            }
                        }
                    }
                    // The URL is registered with FFmpegKit. It is recorded in the shared set so
                    // that clearSafProtocolUrls can unregister it after the run.
                    val url = FFmpegKitConfig.getSafParameterForRead(requireContext(), sureUri)
                    val set = safProtocolUrls ?: HashSet<String>().also {
                        safProtocolUrls = it
                    }
                    set.add(url)
                    url
                } else {
                    localFile.absolutePath
                }
            } else {
                localFile.absolutePath
            }
        } catch (e: Exception) {
            // Logs the error with the same save-and-restore handling of the stack settings, then
            // returns the plain path.
            val offset = Log2.config().stackOffset()
            val depth = Log2.config().stackDepth()
            if (Log2.config().isEnabled()) {
                val savedOffset: Int
                val savedDepth: Int
                synchronized(Log2.config()) {
                    savedOffset = Log2.config().stackOffset()
                    savedDepth = Log2.config().stackDepth()
                }
                Log2.config().setStackOffset(offset)
                Log2.config().setStackDepth(depth)
                try {
                    Log2.log("getFfmpegInput error, path: " + localFile.absolutePath, e)
                } finally {
                    synchronized(Log2.config()) {
                        if (Log2.config().stackOffset() == offset && Log2.config().stackDepth() == depth) {
                            Log2.config().setStackOffset(savedOffset)
                            Log2.config().setStackDepth(savedDepth)
                        }
                    }
                }
            }
            localFile.absolutePath
        }
    }

    /**
     * Only UriSource and FileSource resolve to a file. Any other kind gives null, which makes the
     * command and the export null.
     */
    private fun resolveLocalFile(videoSource: VideoSource): File? {
        val baseSource = videoSource.getBaseSource()
        if (baseSource is UriSource) {
            return UriUtils.uriToFile(baseSource.uri)
        } else if (baseSource is FileSource) {
            return File(baseSource.path)
        } else {
            return null
        }
    }

    /**
     * Size position 0 gives 1280 and any other position gives 4096. Frame-rate position 0 gives 30
     * and any other position gives 60.
     */
    private fun buildExportParams(): ExportParameter {
        return ExportParameter(
            requireBinding().formatGroup.checkPosition,
            if (requireBinding().sizeGroup.checkPosition == 0) 1280 else 4096,
            if (requireBinding().frameRateGroup.checkPosition == 0) 30 else 60
        )
    }
}
