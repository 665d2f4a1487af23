/*
 * A video-editor panel that lets the user pick a filter from a list and set its strength with a
 * seek bar, then builds a preview by running an FFmpeg command over a saved source video and
 * switching the player to the output. When the panel is shown, the player's current VideoInfo is
 * kept in currentFilter, and every preview is rendered from that saved video, so a new preview
 * does not build on the previous one. Closing the editor switches the player back to the saved
 * video. Hiding the panel passes the player's current video to the main seek bar and clears the
 * saved one. When the adaptive listener reports a new orientation value, a delayed scroll brings
 * the selected filter back into view.
 */
package com.telsatec.video.widget.edit.controller.filter

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.base.windowadapter.currentOrientationValue
import com.ralbenex.commont.decoration.SpaceItemPositionDecoration
import com.ralbenex.commont.source.MediaSource
import com.ralbenex.commont.widget.seekbar.IndicatorSeekBar
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.telsatec.video.R
import com.telsatec.video.databinding.ControllerFilterBinding
import com.telsatec.video.databinding.FragmentVideoEditBinding
import com.telsatec.video.utils.FFmpegUtils
import kotlinx.coroutines.launch
import unnamed.BaseVideoEditor
import com.arthenica.ffmpegkit.ReturnCode
import unnamed.Logger3
import unnamed.MediaSourceConverter
import unnamed.SafeBundleWriter
import unnamed.AdaptiveUiListener
import unnamed.ToggleState
import unnamed.VideoEraseAction
import com.ralbenex.exporter.fragment.video.VideoInfo
import unnamed.ViewTreeUtils
import unnamed.DensityUtils

/**
 * The class is its own item-click, seek-bar and adaptive-UI listener, so all these callbacks share
 * currentFilter, uiValue and the panel binding.
 */
class FilterController(
    context: Context,
    owner: LifecycleOwner,
    editBinding: FragmentVideoEditBinding
) : BaseVideoEditor<ControllerFilterBinding>(context, owner, editBinding),
    OnItemClickListener, IndicatorSeekBar.OnSeekBarChangeListener, AdaptiveUiListener {

    override fun getFallbackViewId(): Int {
        return R.id.ctl_filter
    }

    override fun getStubId(): Int {
        return R.id.ctl_filter_stub
    }

    override fun getMessageRes(): Int {
        return R.string.label_video_filter
    }

    override fun getDisplayName(): String {
        return "滤镜"
    }

    override fun getContainerView(): View {
        return binding.controllerLayout
    }

    private fun doNothing() {
    }

    /**
     * Returns null while the panel view is not inflated; the lazy adaptiveHelper keeps whatever
     * this returns on first access, null included.
     */
    private fun createAdaptiveHelper(): ViewTreeUtils.ListenerHelper? {
        val root = getPanelBinding()?.root ?: return null
        return ViewTreeUtils.install(root, this)
    }

    /**
     * Records the orientation value first, so a later adaptive callback with the same value is
     * ignored. Then it selects position 0 and saves the player's video as the source for every
     * preview.
     */
    override fun onEditorShown() {
        val configuration = context.resources.configuration
        this.uiValue = configuration.currentOrientationValue()
        adaptiveHelper?.activate()
        (getPanelBinding()?.filterList?.adapter as? FilterAdapter)?.selectPosition(0)
        this.currentFilter = getPlayer().getVideoInfo()
    }

    /**
     * Null while the panel is hidden, and applyFilterToVideo returns at once while it is null.
     */
    private var currentFilter: VideoInfo? = null
    /**
     * Stays -1 until onEditorShown sets it, so any adaptive callback before that counts as a
     * change.
     */
    private var uiValue = -1
    private val adaptiveHelper by lazy { createAdaptiveHelper() }
    /**
     * Lazy so that one Runnable instance is reused, which lets removeCallbacks cancel a pending
     * scroll.
     */
    private val smoothScrollTask by lazy { Runnable { smoothScrollToSelectedPosition() } }

    override fun onEditorHidden() {
        adaptiveHelper?.deactivate()
        this.currentFilter?.let {
            val current = getPlayer().getVideoInfo()
            // This compares object identity. The main seek bar's image info is updated only when
            // the player now holds a different VideoInfo object than the saved one, such as a
            // filtered preview.
            if (current !== it && current != null) {
                binding.seekbar.setImageInfo(lifecycleOwner, current)
            }
        }
        this.currentFilter = null
    }

    /**
     * Both steps run in the lifecycle coroutine, so super.closeEdit() runs after the switch back
     * to the video saved at show time.
     */
    override fun closeEdit() {
        lifecycleOwner.lifecycleScope.launch {
            currentFilter?.let {
                getPlayer().switchVideo(it)
            }
            super.closeEdit()
        }
    }

    override fun onViewInflated() {
        getPanelBinding()?.seekBar?.setOnSeekBarChangeListener(this)
        // Returns early when the list is missing; the seek-bar listener is already set by then,
        // but no adapter is attached.
        val filterList = getPanelBinding()?.filterList ?: return
        val filterAdapter = FilterAdapter.createAdapter(filterList.context)
        filterAdapter.setOnItemClickListener(this)

        filterList.adapter = filterAdapter
        val spacing = DensityUtils.dpToPx(filterList.context, 4f)

        filterList.addItemDecoration(SpaceItemPositionDecoration(1003, spacing))
        Logger3.log("test_", filterList.adapter)
    }

    override fun onAdaptiveUiValuesChanged(uiValue: Int) {
        // Does nothing unless the orientation value really changed.
        if (this.uiValue == uiValue) {
            return
        }
        val globalMode = Logger3.state.count
        val previousLevel = Logger3.state.level
        if (Logger3.state.enabled) {
            // Applies the captured log state for this block and restores the saved one afterwards,
            // unless it was changed in the meantime
            val (savedMode, savedLevel) = synchronized(Logger3.state) {
                Logger3.state.count to Logger3.state.level
            }
            Logger3.state.count = globalMode
            Logger3.state.level = previousLevel
            try {
                Logger3.debug(
                    "FilterController",
                    "onAdaptiveUiValuesChanged: " + this.uiValue + "---> " + uiValue
                )
                // Cancels any pending scroll and posts a new one 100 ms later, so a burst of
                // changes gives a single scroll. This only happens when Logger3.state.enabled is
                // true.
                getPanelBinding()?.filterList?.let { filterList ->
                    filterList.removeCallbacks(smoothScrollTask)
                    filterList.postDelayed(smoothScrollTask, 100L)
                }
            } finally {
                synchronized(Logger3.state) {
                    if (Logger3.state.count == globalMode && Logger3.state.level == previousLevel) {
                        Logger3.state.count = savedMode
                        Logger3.state.level = savedLevel
                    }
                }
            }
        }
        // Stored even when logging is disabled and no scroll was posted.
        this.uiValue = uiValue
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        getPanelBinding()?.let {
            Logger3.log("test_", "===========", position)
            if (FilterUtils.hasStrength(position)) {
                val maxValue = FilterUtils.getMaxStrength(position)
                val minValue = FilterUtils.getMinStrength(position)
                val value = FilterUtils.getStrength(position)
                // Maps the stored strength onto the bar's 0–100 range. For example, min 0, max 2
                // and strength 0.5 give 25. When max, min and strength are all equal, 0/0 gives
                // NaN and the method returns before the filter title is set or a preview is
                // rendered.
                val f = ((value - minValue) * 1.0f / (maxValue - minValue) * 100)
                Logger3.log("test_", "===========", f)
                if (f.isNaN()) {
                    return
                }
                it.seekBar.progress = f
                it.seekBar.visibility = View.VISIBLE
                getPanelBinding()?.filterList?.adapter?.let {
                    (it as? FilterAdapter)?.setStrength(FilterUtils.getStrength(position) * 1.0f)
                }

            } else {
                it.seekBar.visibility = View.INVISIBLE
            }

        }
        (adapter as? FilterAdapter)?.let {
            // Runs for every clicked item, whether it has a strength or not.
            VideoEraseAction.INSTANCE.setFilter(it.getFilterTitle())
        }
        applyFilterToVideo()
    }

    override fun onProgressChanged(
        seekBar: IndicatorSeekBar,
        progress: Float,
        fromUser: Boolean
    ) {
    }

    /**
     * The strength is read from the bar here, when a touch starts; onProgressChanged and
     * onStopTrackingTouch are empty.
     */
    override fun onStartTrackingTouch(seekBar: IndicatorSeekBar) {
        getPanelBinding()?.filterList?.adapter?.let { adapter ->
            if (adapter is FilterAdapter) {
                val position = adapter.selectedPosition
                if (FilterUtils.hasStrength(position)) {
                    val maxValue = FilterUtils.getMaxStrength(position)
                    val minValue = FilterUtils.getMinStrength(position)
                    // This is the inverse of the mapping in onItemClick: progress 25 with min 0
                    // and max 2 gives 0.5.
                    val progress = seekBar.progress * (maxValue - minValue) / 100f + minValue
                    if (progress.isNaN().not()) {
                        adapter.setStrength(progress)
                        applyFilterToVideo()
                    }

                }
            }
        }
    }

    override fun onStopTrackingTouch(seekBar: IndicatorSeekBar) {
    }


    /**
     * The outer catch logs only exceptions thrown while launching; failures inside the coroutine
     * are handled step by step, and each of them ends with hideLoading().
     */
    private fun applyFilterToVideo() {
        try {
            val videoInfo = currentFilter ?: return
            (getPanelBinding()?.filterList?.adapter as? FilterAdapter)?.let {
                lifecycleOwner.lifecycleScope.launch {
                    getPlayer().pause()
                    // Every return after showLoading(false) passes through hideLoading(), keeping the two
                    // calls paired.
                    showLoading(false)
                    //实时 预览
                    val soruce = videoInfo.loadFileSource()
                    // With no file path there is nothing to filter, so loading ends and the player
                    // is left unchanged.
                    val sourcePath = soruce?.path
                    if (sourcePath == null) {
                        hideLoading()
                        return@launch
                    }
                    val targetPath = FFmpegUtils.getInstance().newTempPath(2)
                    val args = it.buildFfmpegArgs(sourcePath, targetPath)
                    Logger3.log("test_", args)
                    // With a null argument list, no command is run and the player goes back to the
                    // saved, unfiltered video.
                    if (args == null) {
                        getPlayer().switchVideo(videoInfo)
                        hideLoading()
                        return@launch
                    }
                    // Waits for the FFmpeg run to finish. A return code that is not a success
                    // leaves the player on whatever it was already showing.
                    val r = FFmpegUtils.getInstance().probeBatch(args).await()
                    Logger3.log("test_", r)
                    if (!ReturnCode.isSuccess(r.returnCode)) {
                        hideLoading()
                        return@launch
                    }
                    // If the output cannot be loaded, the exception is logged and loading ends
                    // without switching the player.
                    val newVideoInfo = try {
                        VideoInfo.load(context, MediaSourceConverter.toVideoSource(
                            MediaSource.create(2, targetPath)))
                    } catch (ex: Exception) {
                        SafeBundleWriter.INSTANCE.logException(ex)
                        hideLoading()
                        return@launch
                    }

                    try {
                        Logger3.log("test_", newVideoInfo)
                        getPlayer().switchVideo(newVideoInfo)
                    } catch (ex: Exception) {
                        SafeBundleWriter.INSTANCE.logException(ex)
                    }
                    hideLoading()
                }
            }
        } catch (e: Exception) {
            Logger3.log("test_", e)
        }
    }

    /**
     * Reads the selection when the task runs, not when it is posted, so the list scrolls to the
     * latest choice.
     */
    private fun smoothScrollToSelectedPosition() {
        try {
            val position = (getPanelBinding()?.filterList?.adapter as? FilterAdapter)?.selectedPosition ?: return
            getPanelBinding()?.filterList?.smoothScrollToPosition(position)
        } catch (e: Exception) {
            Logger3.log(
                "FilterController",
                "smoothScrollToSelectPosition error",
                e
            )
        }
    }
}
