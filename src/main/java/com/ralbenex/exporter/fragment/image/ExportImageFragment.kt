/*
 * Lets the user export a list of images with a chosen format, size limit and quality, then saves
 * each image and reports the outcome. initData reads the Parcelable list from the arguments into
 * selectedSources and registers this fragment as the listener for the format, size and quality
 * check groups. onInterceptCheck and onResume share pendingGroup and pendingIndex so that a locked
 * option picked before an unlock is checked once the user returns. saveAllImages turns the checked
 * positions into an ExportParameter and calls saveImage for every source on the IO dispatcher.
 * saveImage either copies the original file or decodes it with Glide at the target size and
 * encodes it again.
 */
package com.ralbenex.exporter.fragment.image

import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Size
import android.view.View
import android.widget.Toast
import androidx.core.os.BundleCompat
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.base.fragment.BaseViewDataBindingFragment
import com.ralbenex.commont.dialog.DialogBuildFactory
import com.ralbenex.commont.source.FileSource
import com.ralbenex.commont.source.ImageSource
import com.ralbenex.commont.source.UriSource
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.exporter.R
import com.ralbenex.exporter.databinding.FragmentExportImageBinding
import com.ralbenex.exporter.widget.button.SaveCheckButton
import com.ralbenex.exporter.widget.button.SaveCheckButtonGroup
import com.bumptech.glide.Glide
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.launch
import me.yokeyword.fragmentation.SupportActivity
import unnamed.DialogHandle
import unnamed.AppStorage
import unnamed.DialogBuilder
import unnamed.RequestFuture
import androidx.heifwriter.HeifWriter
import unnamed.Media
import unnamed.VipManager
import unnamed.UriUtils
import unnamed.Logger3
import unnamed.DensityUtils
import unnamed.ToastUtils
import unnamed.StateChecks2
import unnamed.EffectSettings
import unnamed.Router
import unnamed.QualityDialog
import unnamed.CommonDialog
import java.io.File
import java.util.concurrent.CancellationException

class ExportImageFragment :
    BaseViewDataBindingFragment<FragmentExportImageBinding>(),
    SaveCheckButtonGroup.OnCheckChangeListener {
    /**
     * format is the checked position of the format group, maxSize is the bound handed to fitSize,
     * and quality comes from the quality button's text.
     */
    data class ExportParameter(
        val format: Int,
        val maxSize: Int,
        val quality: Int
    ) {
        /**
         * Returns the extension without a dot, and callers add the leading "." themselves.
         */
        fun extension(): String {
            return when (format) {
                FormatAnnotation.FORMAT_JPG -> "jpg"
                FormatAnnotation.FORMAT_PNG -> "png"
                FormatAnnotation.FORMAT_HEIF -> "heif"
                else -> StateChecks2.fail("unknown format $format")
            }
        }
    }

    /**
     * buildExportParameter uses formatGroup.checkPosition directly as the format, so these values
     * must stay in step with the order of that group's buttons.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class FormatAnnotation {
        companion object {
            const val FORMAT_JPG = 0
            const val FORMAT_PNG = 1
            const val FORMAT_HEIF = 2
        }
    }

    data class ImageInfo(
        var width: Int = 0,
        var height: Int = 0
    ) {
        /**
         * With inJustDecodeBounds set, decode fills only outWidth and outHeight without allocating
         * pixels; a failed decode leaves non-positive sizes, which isInvalid reports.
         */
        constructor(source: ImageSource) : this() {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            source.decode(options)
            this.width = options.outWidth
            this.height = options.outHeight
        }

        fun matchesSize(size: Size): Boolean {
            return size.width == width && size.height == height
        }

        fun toSize(maxSize: Int): Size {
            return DensityUtils.BitmapSizer.fitSize(width, height, maxSize)
        }

        fun isInvalid(): Boolean {
            return width <= 0 || height <= 0
        }

        // True when the image has to be decoded and encoded again instead of being saved as it is.
        fun shouldCompress(
            parameter: ExportParameter,
            sizeAfterScale: Size
        ): Boolean {
            // Any change in size forces a new encode. At the same size, JPG at quality 100 and PNG
            // are copied as they are, JPG at 95 is encoded again, and HEIF is always encoded
            // because the source file is not written as HEIF.
            if (!matchesSize(sizeAfterScale)) {
                return true
            }
            return when (parameter.format) {
                FormatAnnotation.FORMAT_JPG -> {
                    parameter.quality != 100
                }
                FormatAnnotation.FORMAT_PNG -> false
                FormatAnnotation.FORMAT_HEIF -> true
                else -> StateChecks2.fail("unknown format ${parameter.format}")
            }
        }
    }
    /**
     * Remembers a locked option the user asked to unlock; it is reset on every intercepted
     * pre-check and after onResume applies it.
     */
    private var pendingGroup: SaveCheckButtonGroup? = null
    private var pendingIndex = -1
    /**
     * Filled in initData, and copied before iteration in saveAllImages.
     */
    private val selectedSources by lazy { arrayListOf<ImageSource>() }

    companion object {
        const val QUALITY_KEY = "Export_Image_Quality_Key"
        /**
         * The "DEFAULT_KEY" key must match the one initData reads back.
         */
        fun newInstance(sources: java.util.ArrayList<Parcelable>) = ExportImageFragment().apply {
            arguments = Bundle().apply {
                putParcelableArrayList("DEFAULT_KEY", sources)
            }
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()

        // Only hides the group and never shows it again within this fragment.
        if (VipManager.getInstance().isVip()) {
            requireBinding().vipGroup.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Apply the check that waited for an unlock once the option is no longer locked.
        val group = pendingGroup
        if (group != null
            && pendingIndex >= 0
            && pendingIndex < 3
            && group.isLocked(pendingIndex)
        ) {
            // When the type-4 check returns false, the remembered position is checked and the
            // pending state cleared; otherwise it stays pending for the next resume.
            if (!UnlockHelper.checkUnlockByTypeNoActivity(4, false)) {
                group.setCheck(pendingIndex)
                pendingGroup = null
                pendingIndex = -1
            }
        }
    }

    override fun onContentCreated(binding: FragmentExportImageBinding) {
        applyWindowInsets(binding, false)
    }

    override fun getLayoutId() = R.layout.fragment_export_image
    override fun initData(savedInstanceState: Bundle?) {
        bindBackClick(requireBinding().backButton)

        // Clearing first keeps a repeated initData from adding the same sources twice.
        getSelectedSources().clear()
        // A failure while reading the arguments is swallowed and leaves the list empty, which
        // closes the page below.
        try {
            arguments?.let { arg ->
                BundleCompat.getParcelableArrayList(arg, "DEFAULT_KEY", Parcelable::class.java)?.let { list ->
                    list.forEach {
                        getSelectedSources().add(ImageSource.wrap(it))
                    }
                }
            }
        } catch (_: Exception) {
        }

        if (getSelectedSources().isEmpty()) {
            closePage()
            return
        }

        if (EffectSettings.reviewAppSwitch) {
            UnlockHelper.requestReview(supportActivity) { result ->
                Logger3.log("test_", "reviewApp", result)
            }
        }
        val binding = requireBinding()
        // A VIP gets the stored custom quality (95 when none is stored) on quality button 2; for
        // anyone else the stored value is removed, so it is not kept.
        if (VipManager.getInstance().isVip()) {
            binding.qualityGroup.getButton(2)
                .setContent2(MMKV.defaultMMKV().getInt(QUALITY_KEY, 95).toString())
        } else {
            MMKV.defaultMMKV().remove(QUALITY_KEY)
        }
        BaseActivity.setClickListener(binding.saveVipButton) {
            Router.builder().module("User").action("UserVip").build().navigate()
        }
        BaseActivity.setClickListener(binding.saveButton) {
            saveAllImages()
        }
        val isVip = VipManager.getInstance().isVip()
        binding.formatGroup.setOnCheckChangeListener(this)
        binding.sizeGroup.setOnCheckChangeListener(this)
        binding.qualityGroup.setOnCheckChangeListener(this)
        // A VIP starts with size and quality at position 1; other users keep the groups' defaults.
        if (isVip) {
            binding.sizeGroup.setCheck(1)
            binding.qualityGroup.setCheck(1)
        }
    }

    override fun onInterceptCheck(
        group: SaveCheckButtonGroup,
        preCheck: Boolean,
        position: Int,
        preCheckPosition: Int
    ): Boolean {
        // Events that are not pre-checks return false and leave the pending state untouched.
        if (!preCheck) {
            return false
        }
        pendingIndex = -1
        pendingGroup = null
        Logger3.log("test_", preCheckPosition, group.isLocked(preCheckPosition))
        // Only a locked position returns the unlock result, and when that result is true the group
        // and position are stored so onResume can apply the check later.
        if (group.isLocked(preCheckPosition)) {
            val unlock = UnlockHelper.checkUnlock(4, supportActivity)
            if (unlock) {
                pendingIndex = preCheckPosition
                pendingGroup = group
            }
            return unlock
        }
        return false
    }

    override fun onCheckChanged(
        group: SaveCheckButtonGroup,
        preCheck: Boolean,
        preCheckPosition: Int,
        checkPosition: Int
    ) {
        if (group.id == R.id.format) {
            // Leaving format position 0 hides the quality group and entering it shows the group
            // again; a switch between positions 1 and 2 leaves the visibility as it is.
            if (preCheckPosition == 0) {
                requireBinding().qualityGroup.visibility = View.GONE
            } else if (checkPosition == 0) {
                requireBinding().qualityGroup.visibility = View.VISIBLE
            }
        } else if (group.id == R.id.quality) {
            // Quality position 2 holds a custom value, and onCheckedClick reopens the dialog when
            // that button is tapped while already checked.
            if (checkPosition == 2) {
                showQualityDialog(group.checkButton)
            }
        }
    }

    override fun onCheckedClick(
        group: SaveCheckButtonGroup,
        preCheck: Boolean,
        position: Int
    ) {
        if (group.id == R.id.quality && preCheck && position == 2) {
            showQualityDialog(group.checkButton)
        }
    }

    private fun showQualityDialog(button: SaveCheckButton) {
        // The dialog starts from the button's current number, or 60 if the text is not numeric;
        // the chosen value is written back to the button and persisted only for a VIP.
        val qualityDialog = QualityDialog(
            requireContext(),
            button.getContent2().toString().toIntOrNull() ?: 60,
            {
                button.setContent2((it).toString())
                if (VipManager.getInstance().isVip()) {
                    MMKV.defaultMMKV().putInt(QUALITY_KEY, it)
                }
            }
        )
        qualityDialog.show()
    }

    private fun saveAllImages() {
        // The loading indicator is shown first, and invokeOnCompletion hides it after the job
        // ends, whether it succeeds, fails or is cancelled when the view lifecycle is destroyed.
        showLoading()
        // The parameter is built on the main thread before launching because it reads the check
        // groups.
        val exportParameter = buildExportParameter()
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            var saveAll = true
            // Iterates over a copy, and a single null result turns the outcome into the failure
            // toast, although the remaining images are still saved.
            ArrayList(getSelectedSources()).forEach { source ->
                val uri = saveImage(source, exportParameter)
                if (uri == null) {
                    saveAll = false
                }
            }
            // The unlock use is recorded once per export, whether or not every image was saved.
            UnlockHelper.recordUnlock(4)
            withContext(Dispatchers.Main) {
                if (saveAll) {
                    showSaveResultDialog(supportActivity)
                } else {
                    ToastUtils.show(activity, R.string.save_result_fail, Toast.LENGTH_LONG)
                }
            }
        }.invokeOnCompletion {
            hideLoading()
        }
    }

    /**
     * Returns null for an image with unreadable bounds, a source without a file, or any exception;
     * a CancellationException is rethrown so the coroutine stops.
     */
    private suspend fun saveImage(
        source: ImageSource,
        exportParameter: ExportParameter
    ): Uri? {
        try {
            val imageInfo = ImageInfo(source)
            if (imageInfo.isInvalid()) {
                return null
            }
            val file = resolveFile(source) ?: return null
            var fileName = file.name
            val ext = AppStorage.getExtension(file)
            if (ext.isNotEmpty()) {
                // For example, "photo.jpeg" becomes "photo", and the extension for the chosen
                // format is appended when the image is saved.
                fileName = fileName.removeSuffix(".${ext}")
            }
            val targetSize = imageInfo.toSize(exportParameter.maxSize)
            if (!imageInfo.shouldCompress(exportParameter, targetSize)) {
                return Media.saveImageFromSource(path = file.absolutePath, name = fileName, ext = ".${exportParameter.extension()}")
            }
            // Glide decodes the file at the target width and height; getOrThrow turns a failed
            // load into an exception handled by the catch below.
            val futureTarget = Glide
                .with(requireContext())
                .asBitmap()
                .load(file)
                .let {
                    RequestFuture.createFutureWithSize(it, targetSize.width, targetSize.height)
                }
            val bitmap = with(RequestFuture) { futureTarget.awaitResult() }.getOrThrow()
            if (exportParameter.format == FormatAnnotation.FORMAT_HEIF) {
                // HEIF is written to a file from AppStorage first and then handed to Media to
                // save.
                val tempFile = AppStorage.createFile(fileName, exportParameter.extension())
                // HeifWriter needs API 28 or higher; on older devices the thrown exception makes
                // this image return null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val writer = HeifWriter
                        .Builder(
                            tempFile.absolutePath,
                            targetSize.width,
                            targetSize.height,
                            2
                        )
                        .setQuality(90)
                        .build()
                    // close runs in finally, so the writer is released even when adding the bitmap
                    // or stopping fails.
                    try {
                        writer.start()
                        writer.addBitmap(bitmap)
                        writer.stop(0L)
                    } finally {
                        writer.close()
                    }
                    return Media.saveImageFromSource(null, tempFile.absolutePath, fileName, ".${exportParameter.extension()}")
                } else {
                    throw Exception("heif not support")
                }
            } else {
                // JPG and PNG are encoded from the scaled bitmap with the chosen quality.
                return Media.saveBitmap(
                    bitmap = bitmap,
                    name = fileName,
                    ext = ".${exportParameter.extension()}",
                    quality = exportParameter.quality
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (e is CancellationException) {
                throw e
            }
        }
        return null
    }

    private fun buildExportParameter(): ExportParameter {
        val binding = requireBinding()
        val imageFormatIndex = binding.formatGroup.checkPosition
        // Size position 0 limits the image to 2048, and every other position passes Int.MAX_VALUE
        // as the bound.
        val resolution = if (binding.sizeGroup.checkPosition == 0) 2048 else Int.MAX_VALUE
        // The quality is read from the checked button's text and falls back to 60 when the text is
        // not a number.
        val imageQuality = binding.qualityGroup
            .checkButton
            .getContent2()
            .toString()
            .toIntOrNull() ?: 60
        return ExportParameter(
            imageFormatIndex,
            resolution,
            imageQuality
        )
    }

    private fun resolveFile(source: ImageSource): File? {
        // Only Uri and file sources resolve to a File; any other source returns null, so saveImage
        // fails for it.
        return when (val baseSource = source.getBaseSource()) {
            is UriSource -> UriUtils.getFile(baseSource.uri)
            is FileSource -> File(baseSource.path)
            else -> null
        }
    }

    // The JVM name keeps this apart from the selectedSources property's own getter.
    @JvmName("selectedSourceList")
    private fun getSelectedSources(): java.util.ArrayList<ImageSource> {
        return selectedSources
    }

    private fun showSaveResultDialog(activity: SupportActivity) {
        // The first button opens the main screen and closes the dialog through navigateToMain.
        DialogBuildFactory(activity)
            .newTextDialogBuilder()
            .setTitleRes(com.ralbenex.commont.R.string.dialog_tip)
            .setActionResSimple(R.string.save_result_success)
            .setConfirmButtonRes(com.ralbenex.commont.R.string.dialog_confirm)
            .setCancelButtonRes(R.string.back_main)
            .setCancelable(true)
            .build()
            .setOnFirstButton { dialogHandle, _ ->
                navigateToMain(dialogHandle)
            }.showDialog()
    }

    private fun navigateToMain(dialog: CommonDialog) {
        // The route is called before the dialog is dismissed.
        Router.builder().action("MainActivity").module("Main").build().call()
        dialog.dialogDismiss()
    }
}
