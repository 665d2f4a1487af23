/*
 * Shows a just-taken photo, lets the user compare it against a second image while holding a
 * button, and saves it to the media store. initData reads a URI, a padding rectangle and an
 * optional comparison file from the arguments. It decodes the photo on the IO dispatcher, then
 * either loads the comparison file as the "original" or runs the face beauty filter to make the
 * edited image. Both images go into a ComparePreview installed as the preview view's proxy, which
 * the touch handler and saveImage reach through that proxy. Saving runs on IO, may downscale and
 * watermark a copy, and pops the fragment on success.
 */
package com.ralbenex.beautycamera

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.scale
import androidx.core.os.BundleCompat
import androidx.lifecycle.lifecycleScope
import com.ralbenex.beautycamera.databinding.FragmentPhotoResultBinding
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.base.fragment.BaseViewDataBindingFragment
import com.ralbenex.commont.source.ImageSource
import jp.co.cyberagent.android.gpuimage.GPUImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import unnamed.AbstractProxyRenderer
import unnamed.AppFeatures
import unnamed.EffectSettings
import unnamed.BeautyCameraSettings
import unnamed.BitmapLayer
import unnamed.CanvasUtils2
import unnamed.DensityUtils2
import unnamed.FaceBeautyFilter2
import unnamed.ImageWrapper
import unnamed.LogUtils2
import unnamed.Media
import unnamed.PermissionRequester2
import unnamed.RecentContentManager
import unnamed.RectPainter
import unnamed.RectUtils
import unnamed.Switchable

/**
 * Arguments must be built with newInstance; initData pops immediately when the bundle, URI or
 * margins are missing.
 */
class PhotoResultFragment : BaseViewDataBindingFragment<FragmentPhotoResultBinding>() {

    /**
     * Renderer that draws one of two images with a shared fit-center matrix, so both must have the
     * same pixel size to line up. The Switchable state picks the image: active draws the original,
     * inactive draws the edited image.
     */
    class ComparePreview(
        private val originalImage: ImageWrapper,
        private val editedImage: ImageWrapper
    ) : AbstractProxyRenderer(), Switchable {

        private var showOriginal = false
        /**
         * Maps edited-image pixels to view pixels and is rebuilt in updateMatrices. Example: a
         * 2000x1500 image in a 1080x1920 view scales by min(0.54, 1.28)=0.54 to 1080x810 and
         * shifts down by (1920-810)/2=555.
         */
        private val transformMatrix = Matrix()

        fun getEditedImage(): ImageWrapper = editedImage

        override fun setActive(active: Boolean) {
            showOriginal = active
            invalidate()
        }

        /**
         * Returns false so touches on the preview pass through; the comparison is driven only by
         * the compare button.
         */
        override fun handleTouchEvent(event: MotionEvent): Boolean {
            return false
        }

        override fun updateMatrices() {
            super.updateMatrices()

            val srcRect = RectF(0f, 0f, editedImage.width.toFloat(), editedImage.height.toFloat())

            val dstRect = RectF(0f, 0f, getWidth().toFloat(), getHeight().toFloat())

            transformMatrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER)
            invalidate()
        }

        /**
         * Both branches use the matrix computed from the edited image's size, so the original is
         * expected to share that size.
         */
        override fun drawContent(canvas: Canvas) {
            if (showOriginal) {
                originalImage.draw(canvas, transformMatrix)
            } else {
                editedImage.draw(canvas, transformMatrix)
            }
        }
    }

    private lateinit var source: ImageSource

    override fun getLayoutId(): Int {
        return R.layout.fragment_photo_result
    }

    override fun onContentCreated(binding: FragmentPhotoResultBinding) {
        binding.lifecycleOwner = viewLifecycleOwner
    }

    /**
     * Click listeners are bound before the argument checks, so they exist even when pop() is about
     * to run.
     */
    override fun initData(savedInstanceState: Bundle?) {
        val arguments = arguments ?: return pop()

        bindClickListeners()

        val uri = BundleCompat.getParcelable(arguments, URI_KEY, Uri::class.java)
        val margins = BundleCompat.getParcelable(arguments, MARGINS_KEY, Rect::class.java)
        val comparingImagesFilePath = arguments.getString(COMPARING_FILE_KEY)
        val comparingImagesFile = comparingImagesFilePath?.let { File(it) }

        if (uri == null || margins == null) return pop()

        source = ImageSource.wrap(uri)

        with(requireBinding()) {
            // The passed margins are applied by the proxy through setPaddingRect, so the view's
            // own percentage padding is zeroed.
            previewView.setPaddingPercentage(0f)
        }

        showLoading()

        // Bound to the view lifecycle, so leaving the screen cancels this coroutine. The
        // completion handler hides the loading indicator whether the job finished, failed or was
        // cancelled.
        viewLifecycleOwner.lifecycleScope.launch {

            val originalImage = withContext(Dispatchers.IO) {

                if (AppFeatures.isDebugBuildCached()) {
                    LogUtils2.log("test_", source.size)
                }

                val bitmap = source.decode(2500)

                return@withContext bitmap?.let { BitmapLayer(it) }
            }
            LogUtils2.log("test_", originalImage?.width, originalImage?.height)
            // A failed decode leaves nothing to show, so the fragment closes without installing a
            // proxy.
            if (originalImage == null) {
                pop()
                return@launch
            }

            // editedImage is shown normally, preview while the compare button is held
            var editedImage: BitmapLayer = originalImage
            var preview: ImageWrapper = editedImage

            withContext(Dispatchers.IO) {

                // A comparison file replaces the filter step: the decoded photo stays as the
                // edited image and the file's image becomes the "original" side.
                if (comparingImagesFile != null && comparingImagesFile.exists()) {

                    val bitmap = ImageSource.wrap(comparingImagesFile).decode(1024)
                    val wrapper = bitmap?.let { ImageWrapper.fromBitmap(it) }
                    // Resized to the photo's own width and height so that the shared matrix in
                    // ComparePreview aligns both images. If decoding fails, preview stays the
                    // photo itself.
                    wrapper?.let { originWrapper ->
                        preview = RectPainter.resize(originWrapper, preview.width, preview.height)
                    }
                } else {
                    // Without a comparison file, the photo is run through the beauty filter with a
                    // 10-second timeout. The result becomes the edited image, while preview keeps
                    // the unfiltered photo.
                    val image = GPUImage(supportActivity)
                    val filter = FaceBeautyFilter2(useSharedConfig = true)
                    filter.setTimeoutMs(10000L)
                    image.setFilter(filter)

                    val result = image.getBitmapWithFilterApplied(editedImage.bitmap)

                    if (result != null) {
                        editedImage = BitmapLayer(result)
                    } else {
                        withContext(Dispatchers.Main) {
                            pop()
                        }
                    }
                }
            }

            val proxy = ComparePreview(originalImage = preview, editedImage = editedImage).apply {
                this.setPaddingRect(margins)
            }

            // Installing the proxy enables the compare button and saving, since both cast the
            // proxy to ComparePreview and do nothing otherwise.
            requireBinding().previewView.proxy = proxy
        }.invokeOnCompletion(::onPreviewLoadFinished)
    }

    private fun onPreviewLoadFinished(throwable: Throwable?) {
        hideLoading()
    }

    private fun onCloseClick(view: View) {
        pop()
        BeautyCameraSettings.INSTANCE.retake()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun onCompareTouch(view: View, event: MotionEvent): Boolean {
        // On ACTION_DOWN the return value decides whether this listener takes the gesture, and it
        // is true only when a ComparePreview is installed. Release and cancel both switch back to
        // the edited image, so a gesture cut short does not leave the original showing.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                return (requireBinding().previewView.proxy as? ComparePreview)?.let { it.setActive(true); true } ?: false
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                return (requireBinding().previewView.proxy as? ComparePreview)?.let { it.setActive(false); true } ?: false
            }

            else -> return true
        }
    }

    private fun onShareClick(view: View) {
        start(ResultSettingFragment.newInstance())
    }

    private fun onSaveClick(view: View) {
        // No activity means no permission request and no save.
        getBaseActivity()?.let { activity ->
            PermissionRequester2.request(activity) { onPermissionResult(it) }
        }
    }

    private fun onBackClick(view: View) {
        pop()
    }

    /**
     * A denied permission is ignored without feedback; saveImage runs only when access is granted.
     */
    private fun onPermissionResult(granted: Boolean) {
        if (granted) {
            saveImage()
        }
    }

    private fun onSaveFinished(throwable: Throwable?) {
        hideLoading()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindClickListeners() {
        val helper = BaseActivity
        helper.run {
            setClickListener(requireBinding().ivBack, ::onBackClick)
            setClickListener(requireBinding().stvBack, ::onCloseClick)
            setClickListener(requireBinding().stvSetting, ::onShareClick)
            setClickListener(requireBinding().download, ::onSaveClick)
        }

        // A touch listener is used rather than a click listener, because comparing needs both the
        // press and the release events.
        requireBinding().ivCompared.setOnTouchListener(::onCompareTouch)
    }

    private fun saveImage() {
        if (getBindingOrNull() == null) return

        // Recorded before the proxy checks below, so it runs even when nothing ends up being
        // saved.
        BeautyCameraSettings.INSTANCE.savePhoto()

        val proxy = requireBinding().previewView.proxy as? ComparePreview ?: return
        val editedImage = proxy.getEditedImage() as? BitmapLayer ?: return
        // Starts as the preview's own bitmap, and any later scale or copy replaces it. The check
        // after saving relies on that identity to decide what to recycle.
        var scaledBitmap = editedImage.bitmap
        showLoading()
        viewLifecycleOwner.lifecycleScope
            .launch(Dispatchers.IO) {

                // Downscaling and watermarking are skipped together only when both HD save and
                // watermark removal are enabled; otherwise each setting is checked on its own.
                if (!(EffectSettings.isBeautyCameraHdSave() && EffectSettings.isBeautyCameraRemoveWatermark())) {
                    if (!EffectSettings.isBeautyCameraHdSave()) {
                        val size = DensityUtils2.SizeUtils.limitSize(
                            scaledBitmap.width,
                            scaledBitmap.height,
                            1280
                        )
                        // The scaled bitmap replaces the current one only when both its width and
                        // its height differ from the size returned for the 1280 limit.
                        if (size.width != scaledBitmap.width && size.height != scaledBitmap.height) {
                            scaledBitmap = scaledBitmap.scale(
                                size.width,
                                size.height,
                                filter = true
                            )
                        }
                    }
                    if (!EffectSettings.isBeautyCameraRemoveWatermark()) {
                        // Throws if the job was cancelled, for example when the view is destroyed,
                        // before the drawable is loaded; the completion handler still hides the
                        // loading indicator.
                        ensureActive()
                        val draw = ContextCompat.getDrawable(
                            supportActivity,
                            R.drawable.ic_bc_watermark
                        )
                        if (draw != null && draw.intrinsicWidth > 0 && draw.intrinsicHeight > 0) {
                            // never draw onto the bitmap still shown in the preview
                            if (scaledBitmap == editedImage.bitmap) {
                                // The copy is mutable, which drawing through a Canvas needs, and
                                // it falls back to ARGB_8888 when the bitmap reports no config.
                                scaledBitmap = editedImage.bitmap.copy(
                                    editedImage.bitmap.config ?: Bitmap.Config.ARGB_8888,
                                    true
                                )
                            }
                            val bounds = Rect(
                                0,
                                0,
                                draw.intrinsicWidth,
                                draw.intrinsicHeight
                            )

                            // Keeps the mark within a quarter of each image dimension. Example: a
                            // 400-pixel-wide mark on a 1280-wide image is passed the factor
                            // 320/400=0.8. The height check then runs on the already rescaled
                            // bounds.
                            if (bounds.width() > scaledBitmap.width / 4) {
                                RectUtils.INSTANCE.scaleRect(bounds, scaledBitmap.width / 4f / bounds.width())
                            }

                            if (bounds.height() > scaledBitmap.height / 4) {
                                RectUtils.INSTANCE.scaleRect(bounds, scaledBitmap.height / 4f / bounds.height())
                            }
                            // The margin from the bottom-right corner is a third of the mark's
                            // height. Example: an 80-pixel-tall mark gets a padding of 26 by
                            // integer division, so its top edge sits at the image height minus
                            // 106.
                            val padding = bounds.height() / 3
                            bounds.offsetTo(
                                scaledBitmap.width - bounds.width() - padding,
                                scaledBitmap.height - bounds.height() - padding
                            )
                            draw.bounds = bounds
                            // The canvas is borrowed from CanvasUtils2 and handed back after
                            // drawing.
                            val canvas = CanvasUtils2.obtainCanvas()
                            canvas.setBitmap(scaledBitmap)
                            draw.draw(canvas)
                            CanvasUtils2.recycleCanvas(canvas)
                        }
                    }
                }

                val uri = Media.saveBitmap(scaledBitmap)

                // Only bitmaps created here are recycled; the preview's own bitmap is still on
                // screen and must stay usable.
                if (scaledBitmap != editedImage.bitmap) {
                    scaledBitmap.recycle()
                }

                // Toasts and navigation run back on the main thread. The fragment closes only
                // after a successful save, so a failure keeps it open for another attempt.
                withContext(Dispatchers.Main) {
                    if (uri != null) {
                        RecentContentManager.importRecentUri(uri, isEdited = false)
                        showToast(com.ralbenex.exporter.R.string.save_result_success)
                        pop()
                    } else {
                        showToast(com.ralbenex.exporter.R.string.save_result_fail)
                    }
                }
            }.invokeOnCompletion(::onSaveFinished)
    }

    /**
     * Keys shared by newInstance and initData.
     */
    companion object {
        const val URI_KEY = "uri_key"
        const val COMPARING_FILE_KEY = "comparingImagesFile_key"
        const val MARGINS_KEY = "margins_key"

        fun newInstance(
            uri: Uri,
            comparingImagesFile: File?,
            margins: Rect
        ) = PhotoResultFragment().apply {
            arguments = Bundle().apply {
                this.putParcelable(URI_KEY, uri)
                // A null file stores a null path, which initData reads as no comparison file, so
                // the filter path runs.
                this.putString(COMPARING_FILE_KEY, comparingImagesFile?.absolutePath)
                this.putParcelable(MARGINS_KEY, margins)
            }
        }
    }
}
