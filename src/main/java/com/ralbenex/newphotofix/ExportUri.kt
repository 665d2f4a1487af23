/*
 * Saves content.displayContent through ImageUtils.saveCaptureToFile at the file's absolute path,
 * then wraps the returned file as a file-scheme Uri.
 */
package com.ralbenex.newphotofix

import android.net.Uri
import java.io.File
import unnamed.ImageFixContent
import unnamed.ImageUtils

/**
 * 将当前显示内容保存到给定文件，并返回其 Uri。
 */
class ExportUri(
    private val content: ImageFixContent,
    private val file: File
) {
    suspend operator fun invoke():Uri{
        return Uri.fromFile(ImageUtils.saveCaptureToFile(content.displayContent, File(file.absolutePath)))
    }
}
