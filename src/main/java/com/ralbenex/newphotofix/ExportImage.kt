/*
 * Creates the export screen from the request, then starts it through the owning fragment's
 * startForResult with code 100.
 */
package com.ralbenex.newphotofix

import com.ralbenex.exporter.fragment.export.ExportImageFragment
import com.ralbenex.exporter.fragment.export.request.ImageExportRequest

/**
 * 以请求码 100 打开导出页面。
 */
class ExportImage(private val request: ImageExportRequest, private val fragment: ImageFixFragment) {
    suspend operator fun invoke(){
        val exportFragment = ExportImageFragment.newInstance(request)
        fragment.startForResult(exportFragment, 100)
    }
}
