/*
 * Exports an edited image by resolving a source Uri, reloading it with Glide at the output size,
 * optionally stamping a watermark, re-encoding it to a temp file in the external cache and passing
 * that file to shareToTarget. If the saver has no Uri, its destination is rendered into the cache
 * first. shareToTarget stores the file through Media, records it as recent content, and then
 * either reports success or sends the file to a share channel chosen by a ShareTarget value. The
 * stored Uri lives in the shared result field for only one shareToTarget call, which clears it
 * before returning. After a successful save, showExportFlow decides which follow-up dialog
 * appears.
 */
package unnamed

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.drawable.toBitmap
import androidx.exifinterface.media.ExifInterface
import androidx.heifwriter.HeifWriter
import androidx.lifecycle.lifecycleScope
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.dialog.DialogBuildFactory
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.exporter.R
import com.ralbenex.exporter.dialog.questionnaire.QuestionnaireDialog
import com.ralbenex.exporter.dialog.questionnaire.VipQuestionnaireDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.android.asCoroutineDispatcher
import me.yokeyword.fragmentation.SupportActivity
import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.resume

object ImageExporter {
    /**
     * Values 0 to 6 are passed as the format argument of saveImage, saveTempBitmap and
     * shareToTarget; 0 only saves, and the others also share to a channel.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class ShareTarget {
        companion object {
            const val channelDefault = 0
            const val channelFirst = 1
            const val channelSecond = 2
            const val channelThird = 3
            const val channelFourth = 4
            const val channelFifth = 5
            const val channelSixth = 6
        }
    }

    const val tempDirName = "temp"

    private var workerDispatcher: HandlerDispatcher? = null
    /**
     * Holds the Uri stored by Media.saveImageFromSource. shareToTarget reuses it if it is already
     * set and sets it back to null before returning, so a value set from outside is consumed by
     * the next share.
     */
    var result: Uri? = null

    fun openExportDialog(activity: SupportActivity) {
        showSaveDialog(activity, false)
    }

    /**
     * The questionnaire opens from the save dialog's third-button handler, after the dialog is
     * dismissed.
     */
    fun showSaveDialogWithQuestionnaire(activity: SupportActivity) {
        showSaveDialog(activity, false) { showQuestionnaireDialog(activity) }
    }

    fun showQuestionnaireDialog(activity: SupportActivity) {
        QuestionnaireDialog.showIfNeeded(activity)
    }

    fun showQuestionnaireOnly(activity: SupportActivity) {
        QuestionnaireDialog.showIfNeeded(activity)
    }

    /**
     * Returns true only when shareToTarget reports save_result_success. A failed load, format
     * 10103 below Android P, or any other share result returns false, and a toast is shown unless
     * the result is 0.
     */
    suspend fun saveImage(saver: ImageSaver2, format: Int, activity: SupportActivity): Boolean {
        // The name is fixed as "temp" plus the saver's extension, so each export with the same
        // extension overwrites the same cache file.
        val dir = File("${AppUtils.getApplication().externalCacheDir?.absolutePath}/temp${saver.getExtension()}")

        var fileUri: Uri? = saver.uri
        if (fileUri == null) {
            Logger3.log("fi", "fileUri == null")
            // Rendering and the cache write run on the single worker thread from
            // getWorkerDispatcher.
            withContext(getWorkerDispatcher()) {
                // Without a destination either, nothing is rendered and the load below fails.
                saver.destination?.createBitmap(saver.outputWidth, saver.outputHeight)?.let { bitmap ->
                    val lastUri = BitmapSaver.saveToFile(
                        bitmap,
                        File(AppUtils.getApplication().externalCacheDir!!.absolutePath)
                    )

                    // If createBitmap returns null, fileUri also stays null, with the same outcome
                    // as a missing destination.
                    fileUri = Uri.fromFile(lastUri)
                }
            }
        }

        // The image is decoded again through Glide with outputWidth by outputHeight as the target
        // size, whatever the source resolution.
        val bitmap = loadBitmap(activity, fileUri, saver)
        if (bitmap == null) {
            ToastUtils.showToast(activity, R.string.save_result_fail, Toast.LENGTH_LONG)
            return false
        }
        Logger3.log(format, VipManager.getInstance().isVip())
        // Here format is the share channel, not the image format. Saving only (channelDefault) or
        // a VIP user gets no watermark; for example, format 2 for a non-VIP user adds one.
        if (format != ShareTarget.channelDefault && !VipManager.getInstance().isVip()) {
            bitmap.addWatermark()
        }
        if (saver.format == 10103) {
            // This format is written by the encoder instead of Bitmap.compress.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                ToastUtils.showToast(activity, R.string.save_result_fail, Toast.LENGTH_LONG)
                return false
            }
            saveWithEncoder(
                dir.absolutePath,
                bitmap,
                saver.outputWidth,
                saver.outputHeight
            )
        } else {
            // The stream type comes from getCompressFormat; Bitmap.compress ignores saver.quality
            // for PNG.
            FileOutputStream(dir).use { out ->
                bitmap.compress(saver.getCompressFormat(), saver.quality, out)
                out.flush()
            }
            // Bitmap.compress writes no EXIF, so metadata from ExifHolder (the source image's) is copied onto
            // the re-encoded file.
            if (fileUri != null) {
                ExifHolder.getExif()?.let {
                    ExifCopier.copy(it, ExifInterface(dir))
                }
            }
        }
        // From here on, the re-encoded temp file, not the source, is what gets stored and shared.
        fileUri = Uri.fromFile(dir)
        val rid = shareToTarget(fileUri!!, format, saver.getExtension(), activity)
        return if (rid == R.string.save_result_success) {
            withContext(Dispatchers.Main) {
                showExportFlow(activity)
            }
            true
        } else {
            // A result of 0 comes back for channelSixth, and no toast is shown for it.
            if (rid != 0) {
                ToastUtils.showToast(activity, rid, Toast.LENGTH_LONG)
            }
            false
        }
    }

    /**
     * Follows the same steps as saveImage for a bitmap already in memory: BitmapSaver writes it to
     * the cache, Glide reads it back at the output size, and it is encoded to the temp file. This
     * path adds no watermark and copies no EXIF.
     */
    suspend fun saveTempBitmap(
        bitmap: Bitmap,
        saver: ImageSaver2,
        format: Int,
        activity: SupportActivity
    ): Boolean {
        val dis: File = File("${AppUtils.getApplication().externalCacheDir?.absolutePath}/temp${saver.getExtension()}")

        val dir2 = File(AppUtils.getApplication().externalCacheDir!!.absolutePath)

        val lastUri = BitmapSaver.saveToFile(bitmap, dir2)

        var fileUri = Uri.fromFile(lastUri)
        val bitmap2 = loadBitmap(activity, fileUri, saver)
        if (bitmap2 == null) {
            ToastUtils.showToast(activity, R.string.save_result_fail, Toast.LENGTH_LONG)
            return false
        }
        if (saver.format == 10103) {
            // This format is written by the encoder instead of Bitmap.compress.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                ToastUtils.showToast(activity, R.string.save_result_fail, Toast.LENGTH_LONG)
                return false
            }
            saveWithEncoder(dis.absolutePath, bitmap2, saver.outputWidth, saver.outputHeight)
        } else {
            // Compression and the file write run on Dispatchers.IO.
            withContext(Dispatchers.IO) {
                FileOutputStream(dis).use { out ->
                    bitmap2.compress(saver.getCompressFormat(), saver.quality, out)
                    out.flush()
                }
            }
        }
        fileUri = Uri.fromFile(dis)

        val rid = shareToTarget(fileUri, format, saver.getExtension(), activity)

        return if (rid == R.string.save_result_success) {
            withContext(Dispatchers.Main) {
                showExportFlow(activity)
            }
            true
        } else {
            if (rid != 0) {
                ToastUtils.showToast(activity, rid, Toast.LENGTH_LONG)
            }
            return false
        }
    }

    /**
     * Returns a string resource id for the caller to toast, or 0 when no toast should show. If
     * Media returns no Uri, the result stays save_result_fail and no share is attempted.
     */
    suspend fun shareToTarget(
        fileUri: Uri,
        format: Int,
        extension: String,
        activity: Activity
    ): Int {
        var shareResId = R.string.save_result_fail
        // Reuse a previously saved Uri, otherwise save the file first.
        val savedUri = result ?: run {
            Media.saveImageFromSource(fileUri, ext = extension)?.also {
                result = it
            }
        }

        if (savedUri != null) {

            RecentContentManager.importRecentUri(savedUri, false)
            // Each channel passes its own code to getShareResult. At this point result equals
            // savedUri, since it was either already set or was just assigned. An unknown format
            // keeps save_result_fail.
            shareResId = when (format) {
                ShareTarget.channelDefault -> R.string.save_result_success
                ShareTarget.channelFirst -> getShareResult(result, activity, 1005)
                ShareTarget.channelSecond -> getShareResult(result, activity, 1002)
                ShareTarget.channelThird -> getShareResult(result, activity, 1006)
                ShareTarget.channelFourth -> getShareResult(result, activity, 1001)
                ShareTarget.channelFifth -> getShareResult(result, activity, 1004)
                // The share outcome is discarded and 0 is returned, so the caller neither shows a
                // toast nor starts the follow-up flow.
                ShareTarget.channelSixth -> {
                    getShareResult(result, activity, 1000)
                    0
                }

                else -> shareResId
            }
        }
        // The field is cleared on every path, including failure, so the next call stores its own
        // file.
        result = null
        return shareResId
    }

    private suspend fun loadBitmap(
        activity: Activity,
        fileUri: Uri?,
        saver: ImageSaver2
    ): Bitmap? {
        // Bridges Glide's callbacks to a suspend call: it resumes with the bitmap on success and
        // with null on failure. A null Uri returns null without starting a load.
        return if (fileUri == null) null else suspendCancellableCoroutine<Bitmap?> { cont ->
            val target = object : CustomTarget<Bitmap>() {
                // Nothing is released here, because the bitmap has been handed to the caller.
                override fun onLoadCleared(placeholder: Drawable?) {}

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    cont.resume(null)
                }

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    cont.resume(resource)
                }
            }

            Glide.with(activity)
                .asBitmap()
                .override(saver.outputWidth, saver.outputHeight)
                .load(fileUri)
                .into(target)

            // Cancelling the coroutine clears the pending Glide request.
            cont.invokeOnCancellation { target.request?.clear() }
        }
    }

    fun getShareResult(
        lastSavedUri: Uri?,
        activity: Activity,
        channel: Int
    ): Int {
        // A null Uri fails at once. If the channel has no package, the share goes to ShareUtils
        // without one. If the package is not installed, share_app_not_installed is returned
        // without trying to share.
        return if (lastSavedUri == null) {
            R.string.share_result_fail
        } else {
            val targetPkg = ShareUtils.getPackageName(channel)
            if (targetPkg == null) {
                if (ShareUtils.share(activity, channel, 0x7d2, null, lastSavedUri))
                    R.string.share_result_success
                else R.string.share_result_fail
            } else if (!ShareUtils.isAppInstalled(activity, targetPkg)) {
                R.string.share_app_not_installed
            } else {
                if (ShareUtils.share(activity, channel, 0x7d2, targetPkg, lastSavedUri))
                    R.string.share_result_success
                else R.string.share_result_fail
            }
        }
    }

    fun getWorkerDispatcher(): HandlerDispatcher {
        // The HandlerThread is created lazily on the first call, and its dispatcher is cached in
        // workerDispatcher for every later call.
        return workerDispatcher ?: Handler(
            HandlerThread("========").apply { start() }.looper
        ).asCoroutineDispatcher().also {
            workerDispatcher = it
        }
    }

    private fun ImageSaver2.getCompressFormat(): Bitmap.CompressFormat {
        // Only format 1 maps to PNG; any other value, for example 0 or 2, becomes JPEG.
        return when (format) {
            1 -> Bitmap.CompressFormat.PNG

            else -> Bitmap.CompressFormat.JPEG
        }
    }

    /**
     * Writes a single bitmap at quality 90 through HeifWriter's bitmap input mode. The calls must
     * run in the order start, addBitmap, stop and close, and stop with 0 waits for the write with
     * no timeout.
     */
    @RequiresApi(Build.VERSION_CODES.P)
    fun saveWithEncoder(path: String, bitmap: Bitmap, width: Int, height: Int) {
        HeifWriter.Builder(path, width, height, HeifWriter.INPUT_MODE_BITMAP)
            .setQuality(90)
            .build()
            .also {
                it.start()
                it.addBitmap(bitmap)
                it.stop(0L)
                it.close()
            }
    }

    /**
     * When isShowVipExport is true, the third button goes through the unlock check for type 4;
     * when false, it runs the callback directly. The dialog cannot be dismissed by tapping outside
     * it.
     */
    fun showSaveDialog(
        activity: AppCompatActivity,
        isShowVipExport: Boolean,
        callback: (() -> Unit)? = null
    ) {
        DialogBuildFactory(activity)
            .newTextDialogBuilder()
            .setTitleRes(com.ralbenex.commont.R.string.dialog_tip)
            .setActionResSimple(R.string.save_result_success)
            .setConfirmButtonRes(com.ralbenex.commont.R.string.dialog_confirm)
            .setCancelButtonRes(R.string.back_main)
            .build()
            .bindVisibility(true)
            .setCanceledOnTouchOutside2(false)
            .setOnThirdButton { dialog, _ ->
                dialog.dialogDismiss()
                if (isShowVipExport) {
                    // The export type's unlock (the VIP page when locked); the callback runs only
                    // once the type is unlocked.
                    activity.lifecycleScope.launch {
                        if (!UnlockHelper.checkUnlockSuspend(4, activity)) callback?.invoke()
                    }
                } else {
                    callback?.invoke()
                }
            }
            .setOnFirstButton { dialog, _ ->
                // Back to the main page, as the export page's own result dialog does.
                Router.builder().action("MainActivity").module("Main").build().call()
                dialog.dialogDismiss()
            }
            .showDialog()
    }

    /**
     * Draws the watermark drawable in place into the bottom-right corner of this bitmap, which
     * must be mutable for Canvas.setBitmap. If the drawable cannot be loaded, the bitmap is left
     * unchanged.
     */
    fun Bitmap.addWatermark() {
        Logger3.log("加水印")
        val drawable = AssetResUtils.getDrawable(R.drawable.retouch_watermark) ?: return
        val bitmap =
            drawable.toBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight)

        // The watermark width is 16% of the shorter side. For example, a 1000x800 image gives 128
        // px, so a 640 px wide drawable is scaled by 0.2.
        val bitmap_w = 0.16f * (if (width > height) height else width)
        val scale = bitmap_w / bitmap.width

        val ma = Matrix().apply {
            postScale(scale, scale)
            // An offset of 1.15 times the scaled size leaves a margin of 15% of the watermark's
            // size from the right and bottom edges. In the 128 px example, x = 1000 - 147.2 =
            // 852.8.
            postTranslate(
                width - (bitmap_w * 1.15f),
                height - (bitmap.height * scale * 1.15f)
            )
        }

        CanvasPool.obtainCanvas().also {
            it.setBitmap(this)
            it.drawBitmap(bitmap, ma, null)
            // The canvas goes back to the pool once the single draw is done.
            CanvasPool.recycleCanvas(it)
        }
    }

    private fun showExportFlow(activity: SupportActivity) {
        // The VIP questionnaire flow takes priority.
        if (VipQuestionnaireDialog.showIfEligible(activity) { showSaveDialogWithQuestionnaire(activity) }) {
            return
        }
        // Generic questionnaire gate.
        if (QuestionnaireDialog.shouldShow(activity)) {
            // The generic questionnaire is reached only through the save dialog's callback.
            showSaveDialog(activity, false) { showQuestionnaireOnly(activity) }
            return
        }
        // With the feature off, PraiseDialog decides whether to show and opens the plain save
        // dialog from its callback. With it on, the save dialog gets no callback, so its third
        // button only runs the unlock check.
        if (!ProviderBridge.isFeatureEnabled()) {
            PraiseDialog.showIfNeeded(activity) {
                openExportDialog(activity)
            }
        } else {
            showSaveDialog(activity, true)
        }
    }
}
