/*
 * Turns a picture into a set of colored part outlines with the remote detection service.
 * detectAsync pads and resizes the picture, uploads it as a PNG form field, and crops the same
 * padding off the returned mask. detect then reads per-color pixel counts from that mask and keeps
 * the non-black colors that cover at least 1% of it. It fetches an outline for each kept color,
 * scales the outlines to the original picture size, and gives each one a color from colorSource.
 * Failure at any step is thrown as an exception, except a missing mask bitmap, which is reported
 * and returns null.
 */
package com.ralbenex.commont.detection

import okhttp3.MultipartBody
import okhttp3.RequestBody
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import com.ralbenex.imagehelper.ImageHelperKit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.AccessKey
import unnamed.BitmapUtils
import unnamed.ColorCycle
import unnamed.ColorSource
import unnamed.DetectionApi
import unnamed.ErrorLogger
import unnamed.LogUtils2
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody
import unnamed.SizeUtils

/**
 * Border in pixels added on every side before upload and cut off the result; addPadding and
 * removePadding must use the same value or the mask shifts against the picture. For example, a
 * fitted 964x600 image becomes a 1024x660 canvas.
 */
private const val PADDING = 30

/** Finds the parts of a picture through the detection service and outlines each part. */
object DetectionHelper {
    internal fun detect(
        screenWidth: Int,
        screenHeight: Int,
        bitmap: Bitmap,
        score: Float,
        colorSource: ColorSource,
    ): DetectionResult {
        return detectWithOutlines(screenWidth, screenHeight, bitmap, score, colorSource)
    }

    fun toDetectionInput(bitmap: Bitmap): Bitmap {
        return addPadding(bitmap)
    }

    fun cropPadding(bitmap: Bitmap): Bitmap {
        return removePadding(bitmap)
    }

    private fun detectWithOutlines(
        screenWidth: Int,
        screenHeight: Int,
        b: Bitmap,
        score: Float,
        colorSource: ColorSource,
    ): DetectionResult {
        LogUtils2.e3("getDetectionTypes success start")
        val types = ImageHelperKit.INSTANCE.getDetectionTypes(b) // 获取颜色类型及颜色数量。
        LogUtils2.e3("getDetectionTypes success ${types?.size}")
        // types is a flat list of count and color pairs, so an empty list or an odd length cannot
        // be read; both are treated as a failed detection.
        if (types == null || types.isEmpty() || types.size % 2 != 0) {
            throw NullPointerException()
        }
        val colorType = HashMap<Int, Int>()
        var index = 0
        val totalPixel = b.width * b.height
        // One percent of the mask's pixels, using integer division; a 1024x660 mask gives 675840 /
        // 100 = 6758.
        val gap = totalPixel / 100
        var countCache = 0
        val maybeColors = mutableListOf<Int>() // 候选颜色类型
        // Even positions hold a pixel count and the next odd position holds its color; [500, red,
        // 9000, blue] maps red to 500 and blue to 9000.
        for (type in types) {
            if (index++ % 2 == 0) {
                countCache = type
            } else {
                colorType[type] = countCache
                maybeColors.add(type)
            }
        }
        val normalColors = mutableListOf<Int>()
        maybeColors.forEach {
            // 一个部位都至少占据 1 % 的像素，因此如果小于这些部位，就是异常 mask
            val count = colorType[it] ?: -1
            // Black is skipped as background, and colors under the 1% threshold are dropped as
            // noise.
            if (it != Color.BLACK && count >= gap) {
                normalColors.add(it)
            }
        }

        if (normalColors.isEmpty()) { // 未找到任何一个部位
            throw NullPointerException()
        }

        LogUtils2.e3("======>")

        val outlines = ImageHelperKit.INSTANCE.getDetectionOutlineAndCenter(b, normalColors.toIntArray()).orEmpty()
        LogUtils2.e3("getDetectionOutlineAndCenterPoint success ${outlines.size}")
        val masks = outlines
            .mapNotNull { DetectionOutline.parse(it, colorSource) }

        // 过滤掉异常 mask
        val targetList = masks.filter { !it.isEmpty() }
        // Keeps only the colors that produced a non-empty parsed outline, in the order of
        // normalColors, and removes the others from colorType.
        val finalFilterMasks = mutableListOf<Int>()
        normalColors.forEach { type ->
            val contain = targetList.any { it.type == type }
            if (!contain) {
                colorType.remove(type)
            }
            if (contain) {
                finalFilterMasks.add(type)
            }
        }
        // One outline per color type; if two outlines share a type, the later one wins.
        val maskMap = HashMap<Int, DetectionOutline>()
        targetList.forEach {
            maskMap[it.type] = it
        }

        val matrix = Matrix()
        // Outlines are in mask pixels and are mapped to the target size; a 500-wide mask on a
        // 1000-wide target scales by 2. When the sizes match, the matrix stays identity but is
        // still passed on as the transform.
        if (screenWidth != b.width || screenHeight != b.height) {
            val scaleWidth = screenWidth.toFloat() / b.width
            val scaleHeight = screenHeight.toFloat() / b.height
            matrix.setScale(scaleWidth, scaleHeight)
            maskMap.forEach { (_, mask) ->
                mask.transform(matrix)
            }
        }

        // Resetting makes every call start at the beginning of the color sequence; the colors
        // follow HashMap iteration order.
        colorSource.reset()
        maskMap.forEach { (_, value) ->
            value.color = colorSource.nextColor()
        }

        return DetectionResult(
            mask = b,
            transform = matrix,
            types = finalFilterMasks.toIntArray(),
            outlines = maskMap,
            defaultScale = score,
        ).preDraw()
    }

    internal suspend fun detectAsync(
        detectionApi: DetectionApi,
        bitmap: Bitmap,
        isFree: Boolean,
        score: Float,
        colorSource: ColorSource = ColorCycle(),
    ): DetectionResult? {

        return withContext(Dispatchers.IO) {
            // No key means no request; the RuntimeException is thrown before any file is written.
            val resultKey = AccessKey.fetchTypeThirteenOrFourteen(isFree)
                ?.accessKeySecret ?: throw RuntimeException()

            val toDetectionInput = toDetectionInput(bitmap)
            // addPadding returns a new bitmap, so only that copy is offered for recycling and the
            // caller's bitmap is left alone.
            val hasPadding = toDetectionInput !== bitmap
            val file = with(BitmapUtils) { toDetectionInput.saveToFile(recycle = hasPadding) }
            val builder: MultipartBody.Builder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(
                    "img", file.name, file.asRequestBody(
                        "image/png".toMediaTypeOrNull()
                    )
                )
            val build: MultipartBody = builder.build()
            // The temporary upload file is deleted whether the request succeeds or throws.
            val result = try {
                detectionApi.processDetection(resultKey, build).await()
            } finally {
                file.delete()
            }
            // cropPadding recycles the returned bitmap, so only the cropped copy may be used after
            // this.
            val detectionBitmap = result.bitmap?.run { cropPadding(this) }

            LogUtils2.e3("detectionBitmap", detectionBitmap)

            if (detectionBitmap == null) {
                ErrorLogger.report("createDetectionResult error")
                null
            } else {
                // The target size is the original picture's size, so the outlines are scaled from
                // the mask back onto the picture the caller passed.
                detect(
                    screenWidth = bitmap.width,
                    screenHeight = bitmap.height,
                    bitmap = detectionBitmap,
                    score = score,
                    colorSource = colorSource,
                )
            }
        }
    }
}

private fun addPadding(bitmap: Bitmap): Bitmap {
    val size = SizeUtils.fitSize(bitmap.width, bitmap.height, 964)
    val width = size.width
    val height = size.height
    val pre = PADDING * 2
    // The new canvas is the fitted size plus PADDING on each side; the border stays transparent.
    val input = Bitmap.createBitmap(width + pre, height + pre, Bitmap.Config.ARGB_8888)
    //目标矩形框
    val dst: Rect = Rect(PADDING, PADDING, width + PADDING, height + PADDING)
    val canvas = Canvas(input)
    canvas.drawBitmap(bitmap, null, dst, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
    return input
}

private fun removePadding(bitmap: Bitmap): Bitmap {
    // The input must be wider and taller than 2 * PADDING, or createBitmap throws.
    val cropped = Bitmap.createBitmap(
        bitmap, PADDING, PADDING,
        bitmap.width - PADDING * 2, bitmap.height - PADDING * 2
    )
    // The source is recycled here, so callers must not touch it afterwards.
    bitmap.recycle()
    return cropped
}
