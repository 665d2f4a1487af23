/*
 * Drives a speed and reverse panel: a horizontal list of speeds plus a reverse toggle produce a
 * new clip from the video captured when the panel opens. onEditorShown stores that video and
 * resets the choices. Each speed click or reverse toggle runs applySelectedSpeed, which re-encodes
 * the stored video through VideoProcessor and switches the player to the result, and closeEdit
 * restores the stored video. Item spacing is recalculated on every layout pass and handed to an
 * item decoration through the shared spacing field.
 */
package com.telsatec.video.widget.edit.controller.time

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.decoration.SpaceItemPositionDecoration
import com.ralbenex.commont.source.MediaSource
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.telsatec.video.R
import com.telsatec.video.databinding.ControllerTimeBinding
import com.telsatec.video.databinding.FragmentVideoEditBinding
import com.telsatec.video.utils.FFmpegUtils
import kotlinx.coroutines.launch
import unnamed.AppStorage
import unnamed.BaseVideoEditor
import unnamed.DensityUtils
import unnamed.Logger3
import unnamed.MediaSourceConverter
import unnamed.VideoEraseAction
import com.ralbenex.exporter.fragment.video.VideoInfo
import unnamed.VideoProcessor

class TimeController constructor(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    binding: FragmentVideoEditBinding
) : BaseVideoEditor<ControllerTimeBinding>(context, lifecycleOwner, binding), OnItemClickListener {

    /**
     * Horizontal gap in pixels between neighbouring speed items; updateSpacing writes it and
     * applyItemOffset splits it between the two sides of each item.
     */
    private var spacing: Int = 0
    /**
     * Video that was playing when the panel opened. Every conversion starts from it, so speeds and
     * reversal don't stack on an already converted file, and closeEdit switches back to it. It is
     * null while the panel is hidden.
     */
    private var videoSource: VideoInfo? = null

    /**
     * Runs on every global layout. The adapter is refreshed only when the gap changes, so a stable
     * width doesn't cause an endless cycle of rebind and relayout.
     */
    private fun updateSpacing(recyclerView: RecyclerView) {
        val oldSpace = spacing
        val newSpace = computeSpacing(recyclerView)
        spacing = newSpace

        if (oldSpace != newSpace) {
            recyclerView.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Each item claims contentWidth / itemCount, minus the 36dp item width. Example: 1080px of
     * content and 5 items at 108px (36dp at density 3) give 216 - 108 = 108px. Returns 0 when the
     * adapter isn't a TimeAdapter, when there are one or no items, before measurement, or when the
     * items already fill the width.
     */
    private fun computeSpacing(recyclerView: RecyclerView): Int {
        val adapter = recyclerView.adapter as? TimeAdapter ?: return 0
        val itemCount = adapter.itemCount
        if (itemCount <= 1) {
            return 0
        }

        val itemWidth = DensityUtils.dpToPx(recyclerView.context, 36f)
        val contentWidth = recyclerView.width - recyclerView.paddingStart - recyclerView.paddingEnd
        if (contentWidth <= 0) {
            return 0
        }

        if (itemWidth * itemCount >= contentWidth) {
            return 0
        }

        return (contentWidth / itemCount) - itemWidth
    }

    /**
     * The decoration calls this for each item. Putting half of spacing on each side separates
     * adjacent items by the full spacing, and the outer edges get half.
     */
    private fun applyItemOffset(
        decoration: SpaceItemPositionDecoration,
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        outRect.left = spacing / 2
        outRect.right = outRect.left
    }

    /**
     * Captures the current video as the conversion source and resets the panel to 1.0x with
     * reverse off; the selection reset is skipped if the panel isn't inflated yet.
     */
    override fun onEditorShown() {
        videoSource = getPlayer().getVideoInfo()
        val adapter = getPanelBinding()?.timeList?.adapter as? TimeAdapter
        adapter?.selectPosition(2)

        binding.stvVideoReverse.run {
            visibility = View.VISIBLE
            isSelected = false
        }
    }

    override fun closeEdit() {
        // super.closeEdit runs in the same coroutine after the switch back to the stored video, so
        // closing is ordered after the player has been given the original clip.
        lifecycleOwner.lifecycleScope.launch {
            videoSource?.let { getPlayer().switchVideo(it) }
            super.closeEdit()
        }
    }

    override fun onEditorHidden() {
        // With videoSource cleared, applySelectedSpeed returns early until the panel is shown
        // again.
        videoSource = null
        binding.stvVideoReverse.visibility = View.GONE
    }

    override fun getFallbackViewId(): Int = R.id.ctl_time

    override fun getStubId(): Int = R.id.ctl_time_stub

    override fun getContainerView(): View = binding.controllerLayout

    override fun getMessageRes(): Int = R.string.label_video_time

    override fun getDisplayName(): String = "时间"

    /**
     * Builds the list on inflation: an adapter with this controller as click listener, a
     * decoration whose offsets come from applyItemOffset, and a layout listener that keeps spacing
     * current.
     */
    override fun onViewInflated() {
        getPanelBinding()?.timeList?.let { recyclerView ->
            recyclerView.adapter = TimeAdapter.create().apply {
                setOnItemClickListener(this@TimeController)
            }

            val decoration = SpaceItemPositionDecoration(1003, DensityUtils.dpToPx(recyclerView.context, 12f))
            decoration.setListener(object : SpaceItemPositionDecoration.PositionOffsetListener {
                override fun onItemOffsets(
                    spaceItemDecoration: SpaceItemPositionDecoration,
                    rect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) = applyItemOffset(spaceItemDecoration, rect, view, parent, state)
            })
            recyclerView.addItemDecoration(decoration)

            // The width isn't known until layout, so spacing is computed here rather than at
            // inflation.
            recyclerView.viewTreeObserver.addOnGlobalLayoutListener {
                updateSpacing(recyclerView)
            }
        }

        binding.stvVideoReverse.setOnClickListener {
            onPreviewClicked(it)
        }
    }

    /**
     * After the base cancel, the seekbar images are rebuilt from whatever video the player now
     * holds; nothing happens if it holds none.
     */
    override fun cancelEdit() {
        super.cancelEdit()
        Logger3.log("test_", "提交")
        val source = getPlayer().getVideoInfo() ?: return
        binding.seekbar.setImageInfo(lifecycleOwner, source)
    }

    /**
     * Returns early when BaseActivity.isFastClick reports a repeat tap. Otherwise it flips the
     * reverse toggle and reconverts using the new state.
     */
    fun onPreviewClicked(view: View) {
        if (BaseActivity.isFastClick()) return
        VideoEraseAction.INSTANCE.setTime("视频倒放")
        binding.stvVideoReverse.toggleSelected()

        applySelectedSpeed()
    }

    /**
     * Reads the chosen speed and reverse flag synchronously, then converts in a coroutine on the
     * lifecycle scope. A missing selection or stored video returns early. An exception in this
     * synchronous part is caught by the outer try and ignored.
     */
    private fun applySelectedSpeed() {
        try {

            val speedValue = (getPanelBinding()?.timeList?.adapter as? TimeAdapter)?.getSelectedItem()?.toFloat() ?: return
            val isReverse = binding.stvVideoReverse.isSelected
            val source = videoSource ?: return

            lifecycleOwner.lifecycleScope.launch {
                try {
                    // At 1.0x without reverse, the player is first switched back to the stored
                    // video; the re-encode below still runs afterwards.
                    if (speedValue == 1f && !isReverse) {
                        getPlayer().switchVideo(source)
                    }
                    getPlayer().pause()
                    showLoading(false)
                    val inputSource = source.loadFileSource()?.path
                    // loadFileSource may give no file. The loading indicator is dismissed here
                    // because this early return skips the hideLoading at the end.
                    if (inputSource == null) {
                        hideLoading()
                        return@launch
                    }

                    val outputPath = FFmpegUtils.getInstance().newTempPath(2)

                    Logger3.log("test_", inputSource)
                    // changeSpeed writes into a fresh temp file. When it returns false, the player
                    // keeps its current video.
                    if (VideoProcessor.changeSpeed(inputSource, outputPath, speedValue, VideoProcessor.StreamType.ALL)) {
                        Logger3.log("test_", outputPath, isReverse)
                        if (isReverse) {
                            //需要倒放：将变速后的文件再倒放并加载进视频，然后删除变速文件
                            val reversePath = FFmpegUtils.getInstance().newTempPath(2)
                            // Reversal reads the speed-changed file. That intermediate file is
                            // deleted afterwards, whether or not reversing succeeded.
                            if (VideoProcessor.reverse(outputPath, reversePath, true, true)) {
                                val videoTarget =
                                    VideoInfo.load(
                                        context,
                                        MediaSourceConverter.toVideoSource(
                                            MediaSource
                                                .create(
                                                    2,
                                                    reversePath
                                                )
                                        )
                                    )
                                getPlayer().switchVideo(videoTarget)
                            }
                            AppStorage.delete(outputPath)
                        } else {
                            val videoTarget =
                                VideoInfo.load(
                                    context,
                                    MediaSourceConverter.toVideoSource(
                                        MediaSource.create(
                                            2,
                                            outputPath
                                        )
                                    )
                                )
                            getPlayer().switchVideo(videoTarget)
                        }
                    }
                } catch (e: Exception) {
                    Logger3.log("test_", e.toString())
                }
                // Reached after success, a false result or a caught exception, so the loading
                // indicator is removed in each of these cases.
                hideLoading()
            }
        } catch (e: Exception) {


        }

    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Records the selected speed with VideoEraseAction, then reconverts. The reverse toggle
        // keeps its state, so the new speed combines with it.
        VideoEraseAction.INSTANCE.setTime((adapter as? TimeAdapter)?.getSelectedItem())
        applySelectedSpeed()
    }
}
