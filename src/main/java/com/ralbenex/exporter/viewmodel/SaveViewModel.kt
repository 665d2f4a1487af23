/*
 * Prepares an image for export: saveImage takes either a content Uri or an ExportOptions entry,
 * records its size, caps that size to a target and builds a new ExportQualityGate from it. It then
 * posts size, quality and estimated-size texts to LiveData on the main thread. Later calls change
 * size or quality through the gate and recompute the estimate, while saveBitmap and saveOriginal
 * hand the real export to it. Work that starts on IO switches to Main before it touches LiveData.
 */
package com.ralbenex.exporter.viewmodel

import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Size
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.source.ImageSource
import com.google.android.renderscript.Toolkit
import com.tencent.mmkv.MMKV
import java.io.File
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.yokeyword.fragmentation.SupportActivity
import unnamed.ExportOptions
import unnamed.ExportQualityGate
import unnamed.LogUtils2
import unnamed.ShareActionHandler
import unnamed.VipManager

class SaveViewModel : ViewModel() {

    /**
     * Set only in prepareSave and replaced on every call; any member that reads it, including the
     * getters below, throws until saveImage has reached prepareSave.
     */
    private lateinit var saveEntityWrapper: ExportQualityGate
    private var sampleSize = 0

    //返回图片大小
    var scale: Float = 0F
    /**
     * Set by computeTargetSize from the source size; originalHeight is the divisor of the area
     * ratio in updateEstimatedSize.
     */
    var originalWidth = 0
    var originalHeight = 0
    /**
     * The capped output size from computeTargetSize; passed to the gate in prepareSave and applied
     * again by saveNormalRatio.
     */
    var targetWidth = 0
    var targetHeight = 0

    /**
     * Read by computeTargetSize and prepareSave only while saveImage runs, so a change takes
     * effect on the next saveImage.
     */
    var highRes = false //高清开关

    /**
     * Passed to the gate as its exempt flag.
     */
    var enhanced = false

    var outputSizeText = MutableLiveData<String>()
    var originalSizeText = MutableLiveData<String>()
    var resultSizeText = MutableLiveData<String>()
    var qualityText = MutableLiveData<String>()
    /**
     * Approximate output size, in the same unit as scale, scaled by area ratio and quality.
     */
    var estimatedSize =
        MutableLiveData<Float>()//预估图片大小

    val isSaveEnabled: Boolean get() = saveEntityWrapper.checkPaidUnlock()

    val isProcessing get() = saveEntityWrapper.canExport()

    val isReady get() = saveEntityWrapper.checkUnlockNeeded()

    val quality:Int get() = saveEntityWrapper.quality

    /**
     * Runs on the activity's lifecycleScope on IO. block is called on Main, but error is called on
     * the IO thread. A data value that is neither a Uri nor an ExportOptions calls neither
     * callback.
     */
    fun saveImage(
        activity: SupportActivity,
        data: Any,
        index: Int,
        block: (Boolean) -> Unit,
        error: (String) -> Unit
    ) {

        activity.lifecycleScope.launch(Dispatchers.IO) {
            when (data) {
                is Uri -> {
                    // A local suspend function lets the early return after a failed open leave
                    // only this branch.
                    suspend fun transform(uri: Uri) {
                        try {
                            val inputStream =
                                AppUtils.getApplication().contentResolver.openInputStream(uri)
                            if (inputStream == null) {
                                error("can not open result input stream")
                                return
                            }
                            inputStream.use {
                                val size = ImageSource.wrap(uri).size ?: Size(0, 0)
                                val format = ImageSource.wrap(uri).imageFormat
                                // The check uses ||, so a size with only one positive side still
                                // goes on; a missing size becomes 0*0 and reaches the error below.
                                if (size.width > 0 || size.height > 0) {
                                    computeTargetSize(size)

                                    // 获取图片大小
                                    val cursor: Cursor? = activity.contentResolver.query(
                                        uri,
                                        null,
                                        null,
                                        null,
                                        null
                                    )
                                    // With no cursor, the byte size comes from the Uri path as a
                                    // plain file; any failure leaves scale unchanged.
                                    if (cursor == null) {
                                        //查询不到时按文件路径取大小
                                        try {
                                            val thumbFile = uri.path?.let { File(it) }
                                            thumbFile?.let { scale = it.length().toFloat() }
                                        } catch (e: Exception) {
                                        }
                                    } else {

                                        // An empty cursor or a missing "_size" column (index -1)
                                        // leaves scale at whatever value it had before.
                                        cursor.use { cursor2 ->
                                            val sizeIndex = cursor2.getColumnIndex("_size")
                                            if (sizeIndex >= 0 && cursor2.moveToFirst()) {
                                                scale = cursor2.getLong(sizeIndex).toFloat()
                                            }
                                        }
                                    }


                                    // Builds the gate before block runs, so callbacks that use the
                                    // gate find it set.
                                    prepareSave(uri, null)

                                    withContext(Dispatchers.Main) {
                                        // The transparency check moves itself back to IO; only the
                                        // callback and the text update run on Main.
                                        block(hasTransparency(uri, size, format))
                                        resultSizeText.value =
                                            size.width.toString() + "*" + size.height.toString()
                                    }


                                } else {
                                    error("the size is not correct")
                                }
                            }
                        } catch (e: Exception) {
                            // Any exception from opening, querying or preparing ends here with its
                            // message or a fixed fallback.
                            error(e.message ?: "un exception")
                        }
                    }

                    transform(data)

                }

                is ExportOptions -> {
                    computeTargetSize(data.size)
                    // Here scale is a pixel count divided by 1024, e.g. 2000*1000 gives 1953.125,
                    // not a byte count from the content provider.
                    scale = originalWidth.toFloat() * originalHeight / 1024F
                    prepareSave(null, data)

                    /**使用索引?*/
                    withContext(Dispatchers.Main) {
                        // The flag is true only for index 1; no image is inspected on this path.
                        block(index == 1)
                    }
                }
            }
        }
    }

    suspend fun saveBitmap(
        bitmap: Bitmap,
        activity: SupportActivity,
        index: Int = 0
    ): Boolean {
        return saveEntityWrapper.exportBitmap(bitmap, activity, index)
    }

    suspend fun saveOriginal(
        activity: SupportActivity,
        index: Int = 0
    ): Boolean {
        return saveEntityWrapper.exportEntity(
            activity, index
        )
    }



    /**
     * The quality text is set before the estimate is recomputed, and block runs last; a refused
     * quality only calls failed.
     */
    fun verifyThenSave(quality:Int,block:()->Unit,failed:()->Unit){
        viewModelScope.launch (Dispatchers.Main){
            if(saveEntityWrapper.checkQualityAndApply(quality)){//更新质量
                qualityText.value=quality.toString()
                updateEstimatedSize()
                block()

            }else{
                failed()
            }

        }
    }

    /**
     * Passes true as the third argument, unlike the other size calls. block runs before the
     * estimate is recomputed.
     */
    fun saveCustomRatio(
        width: Int,
        height: Int,
        block: () -> Unit,
        failed: () -> Unit
    ) {
        viewModelScope.launch(Dispatchers.Main) {
            ShareActionHandler.onProgress("自定义比例", width, height)

            if (saveEntityWrapper.checkSizeAndApply(width, height, true)) {//更新尺寸
                resultSizeText.value = "$width*$height"
                block()
                updateEstimatedSize()
            } else {
                failed()
            }
        }
    }

    /**
     * Applies the full original size; block gets the gate's answer first, and the estimate changes
     * only on success.
     */
    fun saveHighRatio(block: (Boolean) -> Unit) {
        viewModelScope.launch(Dispatchers.Main) {
            ShareActionHandler.onProgress("高清比例", targetWidth, targetHeight)
            val result =
                saveEntityWrapper.checkSizeAndApply(originalWidth, originalHeight, false)
            block(result)
            if (result) updateEstimatedSize()

        }
    }

    /**
     * The gate's result is ignored, so the estimate is recomputed even if the size was refused.
     */
    private fun saveNormalRatio() {
        viewModelScope.launch(Dispatchers.Main) {
            ShareActionHandler.onProgress("普通比例", targetWidth, targetHeight)

            saveEntityWrapper.checkSizeAndApply(targetWidth, targetHeight, false)
            updateEstimatedSize()
        }
    }

    /**
     * The same gate method as verifyThenSave, with saveType passed as the quality value.
     * needUpdate is optional and needVip runs on refusal.
     */
    fun saveAndNotify(
        saveType: Int,  needUpdate: (() -> Unit)? = null, needVip: () -> Unit
    ) {
        viewModelScope.launch {
            ShareActionHandler.onSelected(saveType)

            if (saveEntityWrapper.checkQualityAndApply(saveType)) {
                updateEstimatedSize()
                needUpdate?.invoke()
            } else {
                needVip()
            }
        }
    }

    /**传入尺寸保存*/
    fun checkRatioAndSave(
        width: Int,
        height: Int,
        block: () -> Unit,
        failed: () -> Unit
    ) {
        viewModelScope.launch(Dispatchers.Main) {
            if (saveEntityWrapper.checkSizeAndApply(
                    width, height, false
                )
            ) {
                block()
                updateEstimatedSize()
            } else {
                failed()
            }
        }
    }

    /**
     * saveNormalRatio only launches its work, so applyDefaultQuality runs first and the later
     * estimate uses the default quality.
     */
    fun restart() {
        saveNormalRatio()
        /**质量恢复默认*/
        saveEntityWrapper.applyDefaultQuality()
    }

    /**
     * Case-insensitive substring match; a null format is not JPEG.
     */
    private fun isJpeg(format: String?): Boolean {
        return format?.lowercase(Locale.ROOT)?.contains("jpeg") == true
    }

    /**
     * Only marks the gate and frees nothing held in this class.
     */
    fun releaseResources() {
        saveEntityWrapper.markLimitExceeded()
    }

    /**估算图片大小和质量有关*/
    private fun updateEstimatedSize() {

        try {

            // The gate's current height, which the size-changing calls update, not targetHeight.
            val rowNumber = saveEntityWrapper.height

            // Gate height divided by originalHeight, squared as the area ratio, then the quality
            // factor 0.35*q/100+0.8 is applied. That factor is 1.01 at quality 60 and 1.15 at 100.
            // An originalHeight of 0 gives Infinity or NaN, not an exception.
            val rw: Float = (rowNumber.toFloat() / originalHeight).let { it * it }
            // Worked example: scale 2000000, gate height 1280 and originalHeight 2560 give rw 0.25
            // and 500000, then about 505000 at quality 60.
            var mSize: Float = scale * rw


            mSize *= (0.35F * (saveEntityWrapper.quality / 100F) + 0.8F)
            estimatedSize.value = mSize

        } catch (e: Exception) {
            LogUtils2.error("test_", e)
        }


    }

    /**
     * Long side up to 1280 is kept as is. Above that, highRes sets the long side to 2048 with
     * integer division, e.g. 4000*3000 becomes 2048*1536 and 1500*1000 becomes 2048*1365.
     * Otherwise the long side becomes 1280 with a float rate, e.g. 4000*3000 becomes 1280*960.
     */
    private fun computeTargetSize(size: Size) {
        // 原始图片宽高
        originalWidth = size.width
        originalHeight = size.height

        //最大支持比例
        if (max(size.width, size.height) > 1280) {
            if (highRes) {//最大保存比例：模式

                // A square goes to this branch in highRes mode but to the else branch in normal
                // mode; both give a square result.
                if (size.width >= size.height) {

                    targetWidth = 2048
                    targetHeight = size.height.times(2048).div(size.width)

                } else {
                    targetWidth = size.width.times(2048).div(size.height)
                    targetHeight = 2048

                }

            } else {//普通质量


                if (size.width > size.height) {

                    val rate = size.width / 1280F

                    targetWidth = 1280
                    targetHeight = (size.height / rate).toInt()

                } else {

                    val rate = size.height / 1280F

                    targetWidth = (size.width / rate).toInt()
                    targetHeight = 1280
                }
            }

        } else {
            targetWidth = originalWidth
            targetHeight = originalHeight
        }

    }


    /**更新文本*/
    private fun updateSizeTexts() {

        // The original size is shown only when the width changed.
        outputSizeText.value = "$targetWidth*$targetHeight"
        originalSizeText.value =
            if (targetWidth == originalWidth) "" else "$originalWidth*$originalHeight"

        // The shown quality comes from stored settings or 95, not from the quality of 60 that
        // prepareSave gives the gate.
        qualityText.value = if (VipManager.getInstance().isVip()) {
            MMKV.defaultMMKV().decodeInt("defaultQualityKey", 95).toString()
        } else {
            "95"
        }

    }


    /**
     * Forwards the id to the gate's setSaveStage unchanged.
     */
    fun applyQuality(saveActionId: Int) {
        saveEntityWrapper.setSaveStage(
            saveActionId
        )
    }

    /**
     * JPEG is treated as opaque without decoding. OutOfMemoryError and other exceptions fall back
     * to the PNG check, while cancellation is rethrown so the coroutine still stops.
     */
    private suspend fun hasTransparency(uri: Uri, size: Size, format: String?): Boolean {
        if (isJpeg(format)) return false

        return try {
            withContext(Dispatchers.IO) {
                checkTransparency(uri, size, format)
            }
        } catch (e: OutOfMemoryError) {
            isPng(format) // OOM时退回到基于格式的判断
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            LogUtils2.debug("test_hasTransparentPixels error", e)
            isPng(format) // 其他错误时同样退回基于格式的判断
        }
    }

    private fun checkTransparency(
        uri: Uri,
        size: Size,
        format: String?
    ): Boolean {
        val now = System.currentTimeMillis()

        val source = ImageSource.wrap(uri)

        // The sample size doubles until the long side is at most 512, e.g. 4000 goes to 2000,
        // 1000, 500 for a factor of 8. The local shadows the unused field.
        val maxSize = 512
        val longSide = size.width.coerceAtLeast(size.height)

        // 计算采样率
        var sampleSize = 1
        var tempSize = longSide
        while (tempSize > maxSize) {
            sampleSize *= 2
            tempSize /= 2
        }

        val options = BitmapFactory.Options().apply {
            inSampleSize = sampleSize
        }

        val decodeImage = source.decode(options)

        if (decodeImage != null) {
            // The decoded bitmap is recycled right after the check, because it is only used here.
            val isTransparency = Toolkit.hasTransparentPixels(decodeImage, 235)
            decodeImage.recycle()
            LogUtils2.debug(
                "test_hasTransparentPixels success",
                "耗时：${System.currentTimeMillis() - now}",
                "存在透明度:${isTransparency}"
            )
            return isTransparency
        }

        // 如果解码失败，退回到基于格式的判断
        return isPng(format)
    }

    private fun isPng(format: String?): Boolean {
        return format?.contains("png", true) == true
    }

    /**
     * Every call builds a new gate at quality 60 from the current target size and flags, dropping
     * any earlier size or quality choice, then refreshes texts and the estimate on Main.
     */
    private suspend fun prepareSave(
        uri: Uri?,
        batchExportEntity: ExportOptions?,

        ) {

        saveEntityWrapper =
            ExportQualityGate(uri = uri, options = batchExportEntity, width = targetWidth, height = targetHeight, quality = 60, highRes = highRes, exempt = enhanced)

        withContext(Dispatchers.Main) {
            updateSizeTexts()
            updateEstimatedSize()

        }

    }


}
