package unnamed

/** What one render session gives back: the texture the frame came out in (none when nothing ran). */
class RenderResult(private val output: GpuRenderGraph.PipelineOption?) {
    fun output(): GpuRenderGraph.PipelineOption? = output
}
