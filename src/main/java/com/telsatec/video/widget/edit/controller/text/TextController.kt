/*
 * Ties an EditText panel to the video player's preview and to an FFmpeg export. Each text change
 * and each hide of the editor calls refreshPlayer, and draw paints the trimmed text over the
 * video's on-screen rectangle while the tool is active. cancelEdit also commits: with text and
 * video info, it renders the text into a PNG, overlays it with FFmpeg into a new temp file,
 * switches the player to that file and closes; otherwise it only closes. The preview and the PNG
 * both use drawText, so the text keeps the same size relative to the frame.
 */
package com.telsatec.video.widget.edit.controller.text

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.arthenica.ffmpegkit.ReturnCode
import com.ralbenex.commont.source.MediaSource
import com.ralbenex.exporter.fragment.video.VideoInfo
import com.telsatec.video.R
import com.telsatec.video.databinding.FragmentVideoEditBinding
import com.telsatec.video.utils.FFmpegUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AppFeatures
import unnamed.BaseVideoEditor
import unnamed.MediaSourceConverter

/**
 * The text tool (the foot bar's text button, function type 2): the typed line is shown centred over the video, and
 * submit burns it in: the line is drawn on a transparent picture of the video's size, which FFmpeg overlays on
 * every frame. Its panel is a single input line, made here (the tool has no panel layout).
 */
class TextController(
    context: Context,
    owner: LifecycleOwner,
    binding: FragmentVideoEditBinding,
) : BaseVideoEditor<ViewDataBinding>(context, owner, binding) {

    private var input: EditText? = null

    /**
     * Centre alignment makes the x passed to drawText the middle of the line. The black shadow
     * outlines the white text against light frames.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        setShadowLayer(2f, 1f, 1f, Color.BLACK)
    }

    /**
     * Returns an empty string when the panel has not been inflated yet, so callers treat that case
     * as no text.
     */
    private fun text(): String = input?.text?.toString()?.trim().orEmpty()

    /** The line centred in [bounds], an eighth of its height tall. */
    private fun drawText(canvas: Canvas, bounds: RectF, text: String) {
        paint.textSize = bounds.height() / 8
        // For example, an ascent of -30 and a descent of 8 put the baseline 11 px below centre, so
        // the glyphs' vertical middle sits on centerY.
        val baseline = bounds.centerY() - (paint.descent() + paint.ascent()) / 2
        canvas.drawText(text, bounds.centerX(), baseline, paint)
    }

    override fun inflateView() {
        inflatedContentView = EditText(context).apply {
            setHint(R.string.label_video_text)
            isSingleLine = true
            // Added at full width and wrapped height to the shared controller container, which
            // getContainerView also returns.
            binding.controllerLayout.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        onViewInflated()
    }

    override fun onViewInflated() {
        input = inflatedContentView as? EditText
        input?.doAfterTextChanged { refreshPlayer() }
    }

    override fun onEditorShown() {
        // Each opening starts with an empty line, so text from an earlier session is not shown
        // again.
        input?.setText("")
    }

    override fun onEditorHidden() {
        refreshPlayer()
    }

    override fun draw(canvas: Canvas) {
        val text = text()
        if (!isActive() || text.isEmpty()) return
        // Mapping the source rect through the base matrix gives where the video sits in the view,
        // so the preview text scales with the displayed frame.
        val viewport = getPlayer().getViewportTransform()
        val rect = viewport.getSourceRect()
        viewport.getBaseMatrix().mapRect(rect)
        drawText(canvas, rect, text)
    }

    override fun cancelEdit() {
        val text = text()
        val videoInfo = getPlayer().getVideoInfo()
        if (text.isEmpty() || videoInfo == null) {
            super.cancelEdit()
            return
        }
        lifecycleOwner.lifecycleScope.launch {
            getPlayer().pause()
            showLoading(false)
            // A source without a file path skips the export, but the code below still hides the
            // loading indicator and closes the editor.
            val path = videoInfo.loadFileSource()?.path
            if (path != null) {
                val picture = File(FFmpegUtils.getInstance().getTempDirectory(), "${System.currentTimeMillis()}.png")
                // FFmpeg turns a rotated video upright before the overlay, so the picture takes the turned size.
                val turned = videoInfo.isRotated()
                // For example, a 1920x1080 video flagged as rotated gets a 1080x1920 picture.
                val width = if (turned) videoInfo.height else videoInfo.width
                val height = if (turned) videoInfo.width else videoInfo.height
                withContext(Dispatchers.IO) {
                    // A new ARGB_8888 bitmap starts fully transparent, so in the overlay only the
                    // text covers the video.
                    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    drawText(Canvas(bitmap), RectF(0f, 0f, width.toFloat(), height.toFloat()), text)
                    picture.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    bitmap.recycle()
                }
                val tempPath = FFmpegUtils.getInstance().newTempPath(2)
                // overlay=0:0 lays the same-size picture exactly over each frame, and the video is
                // re-encoded with libx264.
                val command = arrayOf(
                    "-i", path,
                    "-i", picture.path,
                    "-filter_complex", "overlay=0:0",
                    "-vcodec", "libx264",
                    tempPath
                )
                val await = FFmpegUtils.getInstance().probeBatch(command).await()
                picture.delete()
                // On FFmpeg failure the player keeps the old video; the editor closes either way.
                if (ReturnCode.isSuccess(await.returnCode)) {
                    try {
                        val loaded = VideoInfo.load(context, MediaSourceConverter.toVideoSource(MediaSource.create(2, tempPath)))
                        // The seek bar gets the new video before the player switches to it.
                        binding.seekbar.setImageInfo(lifecycleOwner, loaded)
                        getPlayer().switchVideo(loaded)
                    } catch (th: Exception) {
                        AppFeatures.reportException(th)
                    }
                }
            }
            hideLoading()
            super.cancelEdit()
            // This runs at the end of every path through the launched block, including a failed
            // export.
            invalidatePlayer()
        }
    }

    override fun getContainerView(): View = binding.controllerLayout

    override fun getDisplayName(): String = "文字"

    override fun getFallbackViewId(): Int = View.NO_ID

    override fun getMessageRes(): Int = R.string.label_video_text

    override fun getStubId(): Int = View.NO_ID
}
