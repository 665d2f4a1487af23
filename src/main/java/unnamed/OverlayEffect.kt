/*
 * Applies an ordered list of focus operations that mix a blurred and a sharp version of a photo
 * through shape masks, and returns a new bitmap without touching the input. process copies the
 * input into a mutable result and rebuilds a blurred copy of the current result whenever an
 * operation's blur strength differs from the previous one. It then dispatches on op.mode: 0 and 5
 * stroke a path, 1 to 3 draw a square, circle or horizontal band, and 4 covers everything with the
 * blur. The shape helpers share one pattern: paint the blur, open a layer, draw a white mask in
 * preview coordinates mapped through the operation matrix, then SRC_IN-draw the input so its sharp
 * pixels show only inside the mask. Paints, mask filters and the xfermode are built lazily once,
 * and the per-draw settings are reset to null afterwards.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

import com.google.android.renderscript.Toolkit

class OverlayEffect(
    /** 参考宽度：原图宽度 / scale 得到缩放比例 */
    val scale: Int, val operations: List<FocusOperationBean>
) : PhotoOperation {

    // 核心画笔工具



    private val xfermode by lazy {
        // Lazy delegates let these fields call factory lambdas declared further down. An eager
        // initializer would run before those properties are assigned during construction and would
        // invoke a null function.
        createSrcInXfermode()
    }

    // 窄模糊滤镜（用于描边效果）
    private val narrowBlur by lazy {
        createNarrowBlurMask()
    }

    // 宽模糊滤镜（用于图形羽化）
    private  val wideBlur by lazy {
        createWideBlurMask()
    }


    // 路径描边画笔（线条模式）
    private val strokePaint  by lazy {
        createStrokePaint(this)
    }

    // --- 公共方法 ---

    /**
     * 应用效果
     * @param originalBitmap 原图
     * @return 处理后的图片
     */

    // --- 核心逻辑 ---

    override suspend fun process(context: Context, originalBitmap: Bitmap): Bitmap {

        val canvas = CanvasUtils2.obtainCanvas()
        // Operation coordinates are in preview space of width scale. For a 3000 px wide photo and
        // scale 1000, widthRatio is 3, so each op matrix is post-scaled by 3 and the blur is done
        // at one third size.
        val widthRatio = originalBitmap.width.toFloat() / scale

        val resultBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true)
        var lastBlurStrength = 0
        var blurredBitmap: Bitmap? = null
        // The blurred copy is taken from resultBitmap as it stands at that moment. Later
        // operations with the same strength reuse it and do not see one another's changes.
        for (op in operations) {
            canvas.setBitmap(resultBitmap)

            // 仅在模糊度变化时重新计算模糊
            if (lastBlurStrength != op.blurStrength) {
                lastBlurStrength = op.blurStrength
                blurredBitmap = downscaleBlurBitmap( resultBitmap,1f / widthRatio, lastBlurStrength)
            }
            // lastBlurStrength starts at 0, so operations with strength 0 that come before any
            // nonzero one have no blurred copy and are skipped, mode 5 included.
            if (blurredBitmap == null) continue

            when (op.mode) {
                // 路径，填充模糊图
                0 -> {
                    val matrix = Matrix(op.testMatrix)
                    matrix.postScale(widthRatio, widthRatio)
                    // Mode 0 lays the blurred image along the stroke, while mode 5 below lays the
                    // untouched input there.
                    drawPathWithMask(canvas, blurredBitmap, matrix, configureStrokePaint(op.strokeWidth), op.path)
                    continue
                }
                // 矩形
                1 ->{


                    drawRectGlow(op,blurredBitmap,originalBitmap, canvas, widthRatio)
                    continue
                }
                // 圆形
                2 -> {
                    drawCircleGlow(op,blurredBitmap,originalBitmap,canvas,widthRatio)
                    continue
                }

                // 横向波段
                3 -> {
                    drawBandGlow(op,blurredBitmap,originalBitmap,canvas,widthRatio)
                    continue
                }
                // 整体模糊
                4 -> {
                    // Mode 4 replaces the whole result with the blurred copy and ignores the shape
                    // fields.
                    canvas.drawBitmap(blurredBitmap, 0f, 0f, null)
                    continue
                }
                // 路径，填充原图
                5 ->{

                    val matrix = Matrix(op.testMatrix)
                                       matrix.postScale(widthRatio, widthRatio)
                    drawPathWithMask(canvas, originalBitmap, matrix, configureStrokePaint(op.strokeWidth), op.path)


                }

            }


        }

        CanvasUtils2.recycleCanvas(canvas)
        return resultBitmap
    }

    override val name: String
        get() = "getOperationTag"

    // --- 内部辅助方法 ---
    private fun drawCircleGlow(
        op: FocusOperationBean,
        blurredBitmap: Bitmap,
        sceneBitmap: Bitmap,
        maskCanvas: Canvas,
        scaleFactor: Float
    ) {
        // An operation without a shape center draws nothing, not even the blurred background.
        val center = op.shapeCenter ?: return
        // 从 op 中获取所有需要的参数
        val radius = op.length
        val sharpness = op.hardness

        // 1. 绘制模糊背景
        maskCanvas.drawBitmap(blurredBitmap, 0f, 0f, null)

        // 2. 设置用于混合的图层
        val layer = maskCanvas.saveLayer(0f, 0f, maskCanvas.width.toFloat(), maskCanvas.height.toFloat(), null)

        // 2. (关键) 使用从 op 对象里拿到的参数
        val scaledMatrix = Matrix(op.testMatrix) // 使用 op.testMatrix
        scaledMatrix.postScale(scaleFactor, scaleFactor,)

        // 3. 保存、应用、绘制、恢复
        val state = maskCanvas.save()
        maskCanvas.concat(scaledMatrix)

        try {


            // The hard circle gives a fully opaque core, and the second circle, widened by
            // hardness and run through the 500 px blur filter, adds a soft halo. Their union is
            // the alpha mask.
            maskCanvas.drawCircle(center.x, center.y, radius, fillPaint)
            fillPaint.maskFilter = wideBlur
            maskCanvas.drawCircle(center.x, center.y, radius + sharpness, fillPaint)
            fillPaint.maskFilter = null
        } finally {
            maskCanvas.restoreToCount(state)
        }


        // SRC_IN keeps the input's pixels only where the layer already has mask alpha, scaled by
        // that alpha. The sharp image therefore fades into the blurred background across the halo.
        fillPaint.xfermode = xfermode
        maskCanvas.drawBitmap(sceneBitmap, 0f, 0f, fillPaint)
        fillPaint.xfermode = null
        // Restoring the layer composites the masked sharp image over the blurred background drawn
        // before saveLayer.
        maskCanvas.restoreToCount(layer)

    }

    private fun drawBandGlow(
        op: FocusOperationBean,
        blurredBitmap: Bitmap,
        sceneBitmap: Bitmap,
        maskCanvas: Canvas,
        scaleFactor: Float
    ) {
        val center = op.shapeCenter ?: return
        // 从 op 中获取参数
        val width = op.length
        val sharpness = op.hardness


        // 1. 绘制模糊背景
        maskCanvas.drawBitmap(blurredBitmap, 0f, 0f, null)

        // 2. 设置用于混合的图层
        val layer = maskCanvas.saveLayer(0f, 0f, maskCanvas.width.toFloat(), maskCanvas.height.toFloat(), null)
        val halfHeight = width / 2f
        val centerY = center.y

        val top = centerY - halfHeight
        val bottom = centerY + halfHeight

        // 2. (关键) 使用对象中的参数
        val scaledMatrix = Matrix(op.testMatrix)
        scaledMatrix.postScale(scaleFactor, scaleFactor,)

        // 3. 保存、应用、绘制、恢复
        val state = maskCanvas.save()
        maskCanvas.concat(scaledMatrix)
        try {
            // The band runs from x 0 to the screen width in preview space before the matrix is
            // applied. Only its vertical extent comes from the center and op.length.
            maskCanvas.drawRect(0f, top, ScreenMetrics.screenWidth().toFloat(), bottom, fillPaint)
            fillPaint.maskFilter = wideBlur
            maskCanvas.drawRect(0f, top - sharpness, ScreenMetrics.screenWidth().toFloat(), bottom + sharpness, fillPaint)
            fillPaint.maskFilter = null

        } finally {
            maskCanvas.restoreToCount(state)
        }


        fillPaint.xfermode = xfermode
        maskCanvas.drawBitmap(sceneBitmap, 0f, 0f, fillPaint)
        fillPaint.xfermode = null
        maskCanvas.restoreToCount(layer)

    }


    private fun drawRectGlow(
        op: FocusOperationBean,
        blurredBitmap: Bitmap,
        sceneBitmap: Bitmap,
        maskCanvas: Canvas,
        scaleFactor: Float
    ) {
        // 从 op 中获取所有需要的数据
        val center = op.shapeCenter ?: return
        val width = op.length

        // 1. 绘制模糊背景
        maskCanvas.drawBitmap(blurredBitmap, 0f, 0f, null)

        // 2. 设置用于混合的图层
        val layer = maskCanvas.saveLayer(0f, 0f, maskCanvas.width.toFloat(), maskCanvas.height.toFloat(), null)

        // 1. 计算未经缩放的、在预览尺寸下成立的矩形坐标
        val halfSize = width / 2f
        val centerX = center.x
        val centerY = center.y

        val scaledMatrix = Matrix(op.testMatrix) // 使用 op.testMatrix
        scaledMatrix.postScale(scaleFactor, scaleFactor,)

        // 3. 保存画布状态，应用矩阵，绘制，然后恢复
        val state = maskCanvas.save()
        maskCanvas.concat(scaledMatrix)
        // rwidth and rheight hold the right and bottom edges, not sizes, so the shape is a square
        // of side op.length.
        val rx = centerX - halfSize
        val ry = centerY - halfSize
        val rwidth = centerX + halfSize
        val rheight = centerY + halfSize
        try {
            maskCanvas.drawRect(rx, ry, rwidth, rheight, fillPaint)
            fillPaint.maskFilter= wideBlur
            maskCanvas.drawRect(
                rx - op.hardness, ry - op.hardness,
                rwidth+ op.hardness, rheight+ op.hardness,
                fillPaint
            )
            fillPaint.maskFilter = null
        } finally {
            maskCanvas.restoreToCount(state)
        }


        fillPaint.xfermode = xfermode
        maskCanvas.drawBitmap(sceneBitmap, 0f, 0f, fillPaint)
        fillPaint.xfermode = null

        maskCanvas.restoreToCount(layer)
    }

    private fun downscaleBlurBitmap( bitmap: Bitmap,factor: Float, blurRadius: Int): Bitmap {
        // Sizes are truncated. With factor 1/3 a 3000x2000 image becomes 1000x666, so after
        // upscaling about the bottom two rows are not covered.
        val scaledWidth = (bitmap.width * factor).toInt()
        val scaledHeight = (bitmap.height * factor).toInt()

        // 1. 创建目标图层 (缩小图)
        val downscaledBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888)

        // 2. 设置一个只进行缩放的矩阵
        val scaleMatrix = Matrix()
        scaleMatrix.postScale(factor, factor)

        // 3. 绘制
        val tempCanvas = CanvasUtils2.obtainCanvas()
        tempCanvas.setBitmap(downscaledBitmap)
        tempCanvas.drawBitmap(bitmap, scaleMatrix, null)

        // Blurring the reduced image widens the effect in full-size pixels by 1/factor. For
        // example, radius 10 at one third size spreads about 30 px.
        val result = Toolkit.blur(downscaledBitmap, blurRadius)
        // The target starts as a full-size copy of the source, so any edge rows the upscaled blur
        // does not reach keep their original pixels.
        val upscaledBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        tempCanvas.setBitmap(upscaledBitmap)
        // 复用矩阵，放大回原尺寸
        scaleMatrix.reset()
        scaleMatrix.postScale(1 / factor, 1 / factor)

        tempCanvas.drawBitmap(result, scaleMatrix, null)

        CanvasUtils2.recycleCanvas(tempCanvas)
        return upscaledBitmap
    }


    // 图形绘制画笔（矩形、圆形、波段）
    private val fillPaint by lazy { createFillPaint() }

    private val createFillPaint: () -> Paint = {
        Paint().apply {
            color = Color.WHITE
            style = Paint.Style.FILL
        }
    }

    private val createWideBlurMask: () -> BlurMaskFilter = {
        BlurMaskFilter(500f, BlurMaskFilter.Blur.NORMAL)
    }

    private val createNarrowBlurMask: () -> BlurMaskFilter = {

        BlurMaskFilter(15f, BlurMaskFilter.Blur.NORMAL)
    }

    private val createStrokePaint: OverlayEffect.() -> Paint = {
        Paint().apply {
            style = Paint.Style.STROKE

            color = Color.RED // 采样时颜色无所谓
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            isAntiAlias = true
            // [关键] 在采样阶段应用更窄的模糊设置
            maskFilter = narrowBlur
        }
    }
    private val createSrcInXfermode: () -> PorterDuffXfermode = {
        PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    }


    private fun configureStrokePaint(strokeWidth: Float): Paint {
        // A single stroke paint is shared and mutated here, so each call overwrites the width set
        // by the previous one.
        strokePaint.strokeWidth = strokeWidth
        return strokePaint

    }

    private fun drawPathWithMask(
        maskCanvas: Canvas,
        sceneBitmap: Bitmap,
        cumulativeMatrix: Matrix,
        paint: Paint,
        path: Path?
    ) {
        // 1. 检查路径是否有效
        if (path == null || path.isEmpty) return
        val layer =

            maskCanvas.saveLayer(0f, 0f, maskCanvas.width.toFloat(), maskCanvas.height.toFloat(), paint)


        val state = maskCanvas.save()
        maskCanvas.concat(cumulativeMatrix) // 应用相同的累积变换
        try {
            // 2. 绘制路径来创建蒙版 (mask)
            maskCanvas.drawPath(path, paint)
        } finally {
            // 3. 恢复画布到之前的状态，这是关键的一步
            maskCanvas.restoreToCount(state)
        }

        // 4. 设置混合模式为 SRC_IN
        paint.xfermode = xfermode

        // 5. 将场景图绘制到 maskCanvas 上
        // 由于 paint 已经设置了 xfermode，drawBitmap 的结果会与之前画的形状进行 SRC_IN 混合
        maskCanvas.drawBitmap(sceneBitmap, 0f, 0f, paint)

        // 6. 清理画笔和画布
        paint.xfermode = null
        maskCanvas.restoreToCount(layer)

    }





}
