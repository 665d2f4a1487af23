/*
 * Wraps a GPUImageFilterGroup as a filter entry whose mergeFilters refreshes the group's flattened
 * filter list and returns it as a new list.
 */
package jp.co.cyberagent.android.gpuimage.compat

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup

// 用于将 GPUImageFilterGroup 桥接为 FilterEntry
internal class GPUImageFilterGroupBridging(
    val filterGroup: GPUImageFilterGroup,
) : FilterEntry {
    fun isEqualTo(group: GPUImageFilterGroup): Boolean = filterGroup == group

    // 更新并返回合并后的滤镜列表
    fun mergeFilters(): List<GPUImageFilter> {
        // Refreshes the merged list before it is read, and the copy keeps the caller's changes out
        // of the group's list.
        filterGroup.updateMergedFilters()
        val allFilters = mutableListOf<GPUImageFilter>()
        allFilters.addAll(filterGroup.mergedFilters)
        return allFilters
    }
}
