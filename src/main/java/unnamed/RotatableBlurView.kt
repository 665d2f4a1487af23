/*
 * Draws a wrapped image turned by quarter turns and mirrored, and can swap in a blurred copy that
 * is produced in the background when the image is a live BitmapLayer. drawWithOrientation saves
 * the canvas and applies rotation, then flips, before the base drawing, and drawAfterContent
 * restores it, so the two must run as a pair around each draw. After a quarter turn, getWidth and
 * getHeight report swapped sizes, and both the canvas path and getTransformMatrix build on them.
 * Storing the blur result and recycling share a lock on the instance.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import androidx.annotation.IntDef
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.android.renderscript.Toolkit
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class RotatableBlurView(owner: LifecycleOwner, image: ImageWrapper) : BaseDrawProxy(image) {

    @IntDef(Rotation2.ROTATION_0, Rotation2.ROTATION_90, Rotation2.ROTATION_180, Rotation2.ROTATION_270)
    @Retention(AnnotationRetention.SOURCE)
    annotation class Rotation2 {
        companion object {
            const val ROTATION_0 = 0

            const val ROTATION_90 = 90

            const val ROTATION_180 = 180

            const val ROTATION_270 = 270
        }
    }

    @Rotation2
    private var rotation: Int = Rotation2.ROTATION_0
    /**
     * The flip flags are kept in the unrotated content's axes, which is why the public flip
     * methods swap them after a quarter turn.
     */
    private var flipHorizontal = false
    private var flipVertical = false
    private var blurredBitmap: Bitmap? = null
    /**
     * Kept so recycle can cancel a blur still in progress.
     */
    private var blurJob: Job? = null
    /**
     * Chooses what drawContent shows; it is separate from whether blurredBitmap exists yet, which
     * hasBlurredBitmap reports.
     */
    private var blurred = false

    init {
        // Only a BitmapLayer that is not recycled starts a blur; any other image leaves
        // blurredBitmap null, so a blurred draw shows nothing.
        val bitmapLayer = if (image is BitmapLayer) image else null
        if (bitmapLayer != null && !bitmapLayer.isRecycled) {
            val bitmap = bitmapLayer.bitmap
            blurInBackground(owner, bitmap)
        }
    }

    override fun drawWithOrientation(canvas: Canvas) {
        canvas.save()
        when (rotation) {
            Rotation2.ROTATION_90 -> {
                canvas.rotate(90f)
                // For a 200x100 image at 90, getWidth is 100; translating by -100 before the
                // clockwise turn sends content corner (0,0) to (100,0) and (200,100) to (0,200),
                // filling a 100x200 box.
                canvas.translate(0f, -getWidth().toFloat())
            }

            Rotation2.ROTATION_180 -> {
                canvas.rotate(180f)
                canvas.translate(-getWidth().toFloat(), -getHeight().toFloat())
            }

            Rotation2.ROTATION_270 -> {
                canvas.rotate(270f)
                canvas.translate(-getHeight().toFloat(), 0f)
            }
        }
        if (flipHorizontal && flipVertical) {
            // Flips pivot on the unrotated centre because, after the rotation above, the canvas is
            // already in content coordinates.
            canvas.scale(-1f, -1f, super.getWidth() / 2f, super.getHeight() / 2f)
        } else if (flipHorizontal) {
            canvas.scale(-1f, 1f, super.getWidth() / 2f, super.getHeight() / 2f)
        } else if (flipVertical) {
            canvas.scale(1f, -1f, super.getWidth() / 2f, super.getHeight() / 2f)
        }
        super.drawWithOrientation(canvas)
    }

    override fun drawAfterContent(canvas: Canvas) {
        super.drawAfterContent(canvas)
        // Pops the save made in drawWithOrientation; without it the rotation and flips would carry
        // into later drawing on the same canvas.
        canvas.restore()
    }


    /**
     * Modulo keeps the value in 0..270; counterclockwise adds 270 rather than subtracting 90, so 0
     * becomes 270 instead of -90.
     */
    fun rotateClockwise() = setRotation((rotation + 90) % 360)

    fun rotateCounterClockwise() = setRotation((rotation + 270) % 360)

    private fun blurInBackground(owner: LifecycleOwner, bitmap: Bitmap) {
        // Runs on Dispatchers.Default in the owner's lifecycle scope, so the job is also cancelled
        // when that lifecycle is destroyed.
        blurJob = owner.lifecycleScope.launch(Dispatchers.Default) {
            try {
                val result = Toolkit.blur(bitmap, 25)
                // The check and store share the lock that recycle takes, so once recycle has
                // cancelled the job, isActive is false here and the new result is recycled instead
                // of kept.
                synchronized(this@RotatableBlurView) {
                    if (isActive) blurredBitmap = result else result.recycle()
                }
                // Logger settings are pinned for this call and restored afterwards
                val offset = Logger.config.offset
                val depth = Logger.config.depth
                if (Logger.config.enabled) {
                    val previousOffset: Int
                    val previousDepth: Int
                    synchronized(Logger.config) {
                        previousOffset = Logger.config.offset
                        previousDepth = Logger.config.depth
                    }
                    Logger.config.offset = offset
                    Logger.config.depth = depth
                    try {
                        Logger.d("生成模糊图成功", blurredBitmap)
                    } finally {
                        synchronized(Logger.config) {
                            // Previous values are put back only if offset and depth were not
                            // changed during the log call, so another writer's settings survive.
                            if (Logger.config.offset == offset && Logger.config.depth == depth) {
                                Logger.config.offset = previousOffset
                                Logger.config.depth = previousDepth
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // The failure path repeats the same save and restore around the error log.
                val offset = Logger.config.offset
                val depth = Logger.config.depth
                if (Logger.config.enabled) {
                    val previousOffset: Int
                    val previousDepth: Int
                    synchronized(Logger.config) {
                        previousOffset = Logger.config.offset
                        previousDepth = Logger.config.depth
                    }
                    Logger.config.offset = offset
                    Logger.config.depth = depth
                    try {
                        Logger.e("生成模糊图失败", e)
                    } finally {
                        synchronized(Logger.config) {
                            if (Logger.config.offset == offset && Logger.config.depth == depth) {
                                Logger.config.offset = previousOffset
                                Logger.config.depth = previousDepth
                            }
                        }
                    }
                }
            }
        }
    }

    fun getTransformMatrix(): Matrix? {
        // No rotation and no flip yields null rather than an identity matrix.
        if (rotation == Rotation2.ROTATION_0 && !flipHorizontal && !flipVertical) {
            return null
        }
        val matrix = Matrix()
        // 应用旋转
        matrix.postRotate(rotation.toFloat())

        // 计算旋转后的平移量
        when (rotation) {
            // Same mapping as the canvas path: at 90 a content point (x,y) rotates to (-y,x), and
            // the shift by the swapped width gives (width-y, x).
            Rotation2.ROTATION_90 -> matrix.postTranslate(getWidth().toFloat(), 0f)
            Rotation2.ROTATION_180 -> matrix.postTranslate(getWidth().toFloat(),
                getHeight().toFloat())

            Rotation2.ROTATION_270 -> matrix.postTranslate(0f, getHeight().toFloat())
        }

        // 应用翻转
        if (flipHorizontal) {
            // preScale puts the flip before the rotation, in the content's own axes about the
            // layer centre, matching the order drawWithOrientation uses.
            matrix.preScale(-1f, 1f, layer.getWidth() / 2f, layer.getHeight() / 2f)
        }
        if (flipVertical) {
            matrix.preScale(1f, -1f, layer.getWidth() / 2f, layer.getHeight() / 2f)
        }

        return matrix
    }

    /**
     * A quarter turn swaps the reported size: a 200x100 image at 90 or 270 reports 100x200.
     */
    override fun getWidth(): Int = if (!isRotatedSideways()) super.getWidth() else super.getHeight()

    override fun getHeight(): Int = if (!isRotatedSideways()) super.getHeight() else super.getWidth()

    // 只在旋转90/270度时交换
    fun isRotatedSideways(): Boolean {
        return rotation != Rotation2.ROTATION_0 && rotation != Rotation2.ROTATION_180
    }


    fun getRotation(): Int = rotation

    fun isBlurred(): Boolean = blurred

    fun isTransformed(): Boolean = rotation != Rotation2.ROTATION_0 || flipVertical || flipHorizontal

    fun flipHorizontal() {
        // After a quarter turn the screen's horizontal axis runs along the content's vertical
        // axis, so the other flag is toggled.
        if (isRotatedSideways()) {
            flipVertical = !flipVertical
        } else {
            flipHorizontal = !flipHorizontal
        }
    }

    fun hasBlurredBitmap(): Boolean = blurredBitmap != null

    fun resetTransform() {
        setRotation(Rotation2.ROTATION_0)
        flipHorizontal = false
        flipVertical = false
    }

    fun setRotation(@Rotation2 rotation: Int) {
        this.rotation = rotation
    }

    fun setBlurred(blurred: Boolean) {
        this.blurred = blurred
    }

    fun flipVertical() {
        // Mirror of flipHorizontal: when sideways it toggles the content's horizontal flag.
        if (isRotatedSideways()) {
            flipHorizontal = !flipHorizontal
        } else {
            flipVertical = !flipVertical
        }
    }

    override fun drawContent(canvas: Canvas, paint: Paint?) {
        if (blurred) {
            // Until the blur completes, nothing is drawn. The blurred image is drawn at the
            // origin.
            blurredBitmap?.let {
                canvas.drawBitmap(it, 0f, 0f, paint)
            }
        } else {
            super.drawContent(canvas, paint)
        }
    }

    /**
     * Cancel and free happen under the instance lock used when the blur result is stored; any
     * exception here is ignored.
     */
    override fun recycle() {
        try {
            synchronized(this) {
                blurJob?.cancel()
                blurredBitmap?.recycle()
                blurredBitmap = null
            }
        } catch (e: Exception) {

        }
    }

}
