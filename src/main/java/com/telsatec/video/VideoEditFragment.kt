/*
 * Runs the video editing screen: it obtains permission, loads the video into the edit view's
 * player controller, and switches between tools chosen from the footer buttons. initData wires the
 * bindings and listeners, then requests permission. The permission callback either loads the
 * source from the arguments or opens a picker. loadVideo checks the video's dimensions, feeds the
 * seek bar and player, and may preselect a tool. On back, an active tool is closed first, then the
 * user is asked before changes are discarded. Export pauses playback and hands the current source
 * to ExportVideoFragment.
 */
package com.telsatec.video

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.core.os.BundleCompat
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.base.dialog.AbandonEditingDialog
import com.ralbenex.commont.base.fragment.BaseViewDataBindingFragment
import com.ralbenex.commont.source.MediaSource
import com.ralbenex.commont.source.VideoSource
import com.ralbenex.exporter.fragment.video.ExportVideoFragment
import com.telsatec.video.databinding.FragmentVideoEditBinding
import com.telsatec.video.player.OpenGlMediaPlayerController
import com.telsatec.video.utils.FFmpegUtils
import com.telsatec.video.widget.FramePreviewSeekBar
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.AdsLauncher
import unnamed.ExitHelper
import unnamed.LogUtils2
import unnamed.MediaSourceConverter
import unnamed.PermissionRequester2
import unnamed.PlayerController
import unnamed.VideoEditControllerFactory
import unnamed.VideoEraserFunction
import com.ralbenex.exporter.fragment.video.VideoInfo

class VideoEditFragment : BaseViewDataBindingFragment<FragmentVideoEditBinding>(),
    VideoSaveFragment.SourceProvider, FramePreviewSeekBar.Listener {

    /**
     * Lazy because it needs viewLifecycleOwner and the binding, so it must not be touched before
     * the view exists.
     */
    private val controllerManager by lazy {
        VideoEditControllerFactory(
            supportActivity,
            viewLifecycleOwner,
            requireBinding()
        )
    }

    val permissionCallback = { b: Boolean ->
        onPermissionResult(b)
    }

    /**
     * Built only when back is pressed while the source has changed; confirming exits through
     * ExitHelper.
     */
    private val abandonDialog by lazy {
        AbandonEditingDialog(
            supportActivity
        ).withOnConfirm {
            onAbandonConfirmed()
        }
    }

    companion object {

        /**
         * A null source leaves the VIDEO_SOURCE key absent, which sends onPermissionResult to the
         * picker. The function type is always stored.
         */
        fun newInstance(uri: Parcelable?, functionType: Int): VideoEditFragment {
            val bundle = Bundle().apply {
                if (uri != null) {
                    putParcelable(VideoEditActivity.VIDEO_SOURCE_KEY, uri)
                }
                putInt(VideoEditActivity.FUNCTION_TYPE_KEY, functionType)
            }
            return VideoEditFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_video_edit
    }

    override fun onContentCreated(binding: FragmentVideoEditBinding) {
        applyWindowInsets(binding, false)
    }

    /**
     * Does nothing unless the controller is an OpenGlMediaPlayerController with loaded video info.
     * It also does nothing if the view has already been destroyed.
     */
    private fun bindSeekBar() {
        (requireBinding().editView.playerController as? OpenGlMediaPlayerController)?.getVideoInfo()
            ?.let {
                getBindingOrNull()?.seekbar?.setImageInfo(this, it)
            }
    }

    private fun onPermissionResult(isGrant: Boolean) {
        LogUtils2.log("test_", isGrant)
        if (!isGrant) {
            supportActivity.finish()
            return
        }
        // A source in the arguments is converted to a VideoSource and loaded. With no arguments or
        // no source, the user picks a video instead.
        arguments?.let { args ->
            val uri = BundleCompat.getParcelable(
                args,
                VideoEditActivity.VIDEO_SOURCE_KEY,
                Parcelable::class.java
            )

            if (uri != null) {
                loadVideo(MediaSourceConverter.toVideoSource(MediaSource.create(2, uri)))
            } else {
                requestUri("video/*") { onVideoPicked(it) }
            }
        } ?: requestUri("video/*") { onVideoPicked(it) }
    }

    /*显示进度时间*/
    private fun updateProgress(progress: Int) {
        requireBinding().seekbar.setProgress(progress.toLong())
    }

    /*playerController*/
    private fun getPlayerController2(): PlayerController? {
        return getBindingOrNull()?.editView?.playerController
    }

    /*工具的id绑定*/
    private fun onToolClicked(view: View) {
        // Rapid repeat taps are ignored. The tapped button's view id selects the controller, which
        // may be null; its display name is reported and it becomes the edit view's current tool.
        if (BaseActivity.isFastClick()) {
            return
        }
        val controller = controllerManager.getControllerById(view.id)
        VideoEraserFunction.INSTANCE.submitText(controller?.getDisplayName())
        requireBinding().editView.controller = controller
    }

    /*初始化处理*/
    @SuppressLint("UnsafeOptInUsageError")
    override fun initData(savedInstanceState: Bundle?) {
        //绑定UI
        requireBinding().lifecycleOwner = viewLifecycleOwner
        requireBinding().viewModel =
            requireBinding().editView.playerController
        requireBinding().editView.playerController.displayState
            .observeProgress(viewLifecycleOwner, ::updateProgress)

        // Seek bar events come back through onProgressChanged, onTouchDown and onTouchUp.
        requireBinding().seekbar.listener = this

        (requireBinding().editView.playerController as? OpenGlMediaPlayerController)?.bindDialog(
            AbandonEditingDialog(supportActivity),
            {
                bindSeekBar()
            }
        )
        val videoFoot = requireBinding().videoFoot
        // All six tool buttons share onToolClicked, which tells them apart by view id.
        videoFoot.eraseButton.setOnClickListener {
            onToolClicked(it)
        }
        videoFoot.cropButton.setOnClickListener {
            onToolClicked(it)
        }
        videoFoot.textButton.setOnClickListener {
            onToolClicked(it)
        }
        videoFoot.filterButton.setOnClickListener {
            onToolClicked(it)
        }
        videoFoot.soundButton.setOnClickListener {
            onToolClicked(it)
        }
        videoFoot.timeButton.setOnClickListener {
            onToolClicked(it)
        }

        val videoHeard = requireBinding().videoHeard
        videoHeard.backImage.setOnClickListener {
            onBackClicked(it)
        }
        videoHeard.exportText.setOnClickListener {
            onExportClicked(it)
        }
        // The permission request comes last, so a callback that loads a video at once finds the
        // observers and listeners already in place.
        getBaseActivity()?.let {
            PermissionRequester2.request(it, permissionCallback)
        }
    }

    private fun onExportClicked(view: View) {
        if (BaseActivity.isFastClick()) {
            return
        }
        VideoEraserFunction.INSTANCE.onEraseVideo()
        requireBinding().editView.playerController.pause()
        // Playback is paused first. If there is no source, a failure toast is shown instead of
        // opening the export screen.
        val uri = requireBinding().editView.playerController.getVideoInfo()?.videoSource
        if (uri == null) {
            showToast(R.string.label_video_save_fail)
            return
        }
        start(ExportVideoFragment.createFromParcelable(uri))
    }

    private fun onVideoPicked(videoSource: Uri?) {
        // A null Uri, such as from a cancelled picker, finishes the activity.
        if (videoSource == null) {
            supportActivity.finish()
            return
        }

        loadVideo(MediaSourceConverter.toVideoSource(MediaSource.create(2, videoSource)))
        AdsLauncher.showFragmentAds(this)
    }

    /*加载视频*/
    private fun loadVideo(origin: VideoSource) {
        // Runs in lifecycleScope, so it is cancelled along with the fragment. The catch block
        // rethrows CancellationException instead of reporting it as an import error.
        lifecycleScope.launch {
            try {
                val videoInfo = VideoInfo.load(requireContext(), origin)

                LogUtils2.log("test_", videoInfo)
                // A zero dimension, for example 1920x0, is treated as a load failure: the
                // exception lands in the catch block, which shows the import error toast and
                // finishes the activity.
                if (videoInfo.width == 0 || videoInfo.height == 0) {
                    throw IllegalArgumentException()
                }
                requireBinding().seekbar.setImageInfo(this@VideoEditFragment, videoInfo)

                val playerController = requireBinding().editView.playerController
                playerController.loadVideoSource(videoInfo)
                delay(1000)
                requireBinding().editView.playerController.invalidate()
                val functionType = arguments?.getInt(VideoEditActivity.FUNCTION_TYPE_KEY, -1)
                // Example: function type 3 with no tool chosen installs getController(3). A value
                // of -1, or a tool already tapped during the one-second wait, leaves the
                // controller unchanged.
                if (functionType != null && functionType != -1 && requireBinding().editView.controller == null) {
                    requireBinding().editView.controller = controllerManager.getController(functionType)
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                LogUtils2.log("test_", e)
                showToast(R.string.video_import_error)
                supportActivity.finish()
            }
        }
    }

    /*返回处理*/
    private fun onBackClicked(view: View) {
        if (BaseActivity.isFastClick()) {
            return
        }
        VideoEraserFunction.INSTANCE.onBack()
        onBackPressedSupport()
    }

    override fun onBackPressedSupport(): Boolean {
        // Without a binding, the activity finishes directly.
        val binding = ((getBindingOrNull()) ?: kotlin.run {
            supportActivity.finish()
            return true
        })

        // An active tool takes the back press by exiting itself, and the screen stays open.
        binding.editView.controller?.let { controller ->
            if (controller.isActive()) {
                controller.onExit()
                return true
            }
        }

        // A changed source opens the abandon dialog; otherwise the activity finishes. Every path
        // returns true.
        if (binding.editView.playerController.isSourceChanged()) {
            abandonDialog.show()
        } else {
            supportActivity.finish()
        }
        return true
    }

    /*userDialog*/
    private fun onAbandonConfirmed() {
        ExitHelper.exit(supportActivity, true)
    }

    /**
     * Returns null once the view is gone, unlike getSource, which throws without a binding.
     */
    override fun getVideoInfo2(): VideoInfo? {
        return getPlayerController2()?.getVideoInfo()
    }

    override fun getSource(): VideoInfo? {
        return requireBinding().editView.playerController
            .getVideoInfo()
    }

    /*seekbar之类的*/
    override fun onProgressChanged(seekBar: FramePreviewSeekBar, timeMus: Long, fromTouch: Boolean) {
        // Only touch-driven changes seek. updateProgress also moves the seek bar, and seeking on
        // those changes would feed the playback position back into the player.
        if (fromTouch) {
            getPlayerController2()?.seekTo(timeMus)
        }
    }

    override fun onTouchUp(seekBar: FramePreviewSeekBar) {
        getPlayerController2()?.applyPendingSeek()
    }

    /**
     * Touch down calls seekToStart and touch up calls applyPendingSeek, bracketing the seeks made
     * while dragging.
     */
    override fun onTouchDown(seekBar: FramePreviewSeekBar) {
        getPlayerController2()?.seekToStart()
    }

    /*清理*/
    override fun onDestroy() {
        super.onDestroy()
        FFmpegUtils.release()
    }

    override fun onPause() {
        super.onPause()
        // Playback pauses whenever the fragment leaves the foreground.
        requireBinding().editView.playerController.pause()
    }

}
