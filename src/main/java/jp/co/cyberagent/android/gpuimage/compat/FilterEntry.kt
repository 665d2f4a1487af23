package jp.co.cyberagent.android.gpuimage.compat

/**
 * One entry of a [GPUImageFilterGroupCompat]: a [RenderStage], or a bridged GPUImageFilterGroup
 * whose filters are merged in when the chain is built.
 */
interface FilterEntry
