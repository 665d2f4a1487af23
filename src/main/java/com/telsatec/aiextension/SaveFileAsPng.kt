/*
 * Saves the image file through Media with a .png extension and yields a nullable Uri.
 */
package com.telsatec.aiextension

import android.net.Uri
import java.io.File
import unnamed.Media

suspend inline fun saveFileAsPng(file: File): Uri? = Media
    .saveImageFromSource(path = file.absolutePath, ext = ".png")
