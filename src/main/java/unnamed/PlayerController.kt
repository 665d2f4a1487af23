package unnamed

import com.ralbenex.exporter.fragment.video.VideoInfo

/**
 * The video editor's player as its screen, tools and data binding see it: playback, seeking, the
 * GL renderer with its viewport, the shown video and its filter.
 */
interface PlayerController {
    val displayState: PlayTimerState

    fun getRenderer(): GpuRenderer

    fun getViewportTransform(): ViewportTransform

    fun getVideoInfo(): VideoInfo?

    /** Goes back to the original video and the default filter (asks first when a dialog is bound). */
    fun reset()

    suspend fun loadVideoSource(videoInfo: VideoInfo)

    /** Shows [videoInfo] (an edited version of the loaded video) in place of the current one. */
    suspend fun switchVideo(videoInfo: VideoInfo)

    fun isSourceChanged(): Boolean

    fun getCurrentPosition(): Int

    fun getFilter(): GlFilter

    fun setFilter(filter: GlFilter)

    fun invalidate()

    fun seekToStart()

    fun seekTo(positionMs: Long)

    fun applyPendingSeek()

    fun play()

    fun pause()

    fun toggle()

    fun release()
}
