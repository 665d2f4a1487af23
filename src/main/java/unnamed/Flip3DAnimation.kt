/*
 * A view Animation that rotates around the Y axis with a Camera, moving it along Z by depth. Each
 * frame rebuilds the matrix and caches the progress, so reapply can redraw after the angles or
 * pivot change; setPivot resets the current angle and reinitializes the animation.
 */
package unnamed

import android.content.Context
import android.graphics.Camera
import android.view.animation.Animation
import android.view.animation.Transformation

class Flip3DAnimation(
    context: Context,
    var fromDegrees: Float,
    var toDegrees: Float,
    var pivotX: Float = 0f,
    var pivotY: Float = 0f,
    var depth: Float = 0f,
    var reverse: Boolean = false
) : Animation() {

    var currentDegrees = 0f

    val camera: Camera by lazy { Camera() } // 3D 相机
    var density: Float = 1f // 当前屏幕密度
    val matrixValues by lazy { FloatArray(9) } // 变换矩阵值
    var interpolatedTime = Float.NaN // 当前动画进度值

    init {
        // 获取屏幕密度
        density = context.resources.displayMetrics.density
    }


    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        this.interpolatedTime = interpolatedTime
        // 计算当前时间的角度
        val fromDegrees = fromDegrees
        // Linear interpolation by progress: going from 0 to 180 at progress 0.5 gives 90 degrees.
        val degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime
        currentDegrees = degrees

        // 中心点
        val centerX = pivotX
        val centerY = pivotY
        val camera = camera

        // 获取变换矩阵
        val matrix = t.matrix
        // 启动相机
        camera.save()
        // 相机移动
        if (reverse) {
            // With reverse, the Z offset grows from 0 to depth over the run; otherwise it shrinks
            // from depth to 0.
            camera.translate(0.0f, 0.0f, depth * interpolatedTime)
        } else {
            camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime))
        }
        // 相机绕Y轴旋转
        camera.rotateY(degrees)
        // 获取矩阵变换参数
        camera.getMatrix(matrix)
        // 结束相机
        camera.restore()

        // f6, f7 是坐标系的透视系数，按屏幕密度缩放
        matrix.getValues(matrixValues)
        matrixValues[6] = matrixValues[6] / density
        matrixValues[7] = matrixValues[7] / density
        matrix.setValues(matrixValues)
        // Translating before and after makes the rotation turn around (pivotX, pivotY) instead of
        // the origin.
        matrix.preTranslate(-centerX, -centerY)
        matrix.postTranslate(centerX, centerY)
    }

    // 重新设置当前动画，用于动态控制角度
    fun reapply(t: Transformation) {
        // The progress stays NaN until the first frame, so reapply does nothing before the
        // animation has run.
        if (!interpolatedTime.isNaN()) {
            applyTransformation(interpolatedTime, t)
        }
    }

    // 设置中心点
    fun setPivot(
        pivotX: Float,
        pivotY: Float
    ) {
        this.pivotX = pivotX
        this.pivotY = pivotY
        currentDegrees = fromDegrees
        initialize(0, 0, 0, 0)
    }

    fun setDegreesAndPivot(
        fromDegrees: Float,
        toDegrees: Float,
        pivotX: Float,
        pivotY: Float
    ) {
        this.fromDegrees = fromDegrees
        this.toDegrees = toDegrees
        setPivot(pivotX, pivotY)
    }
}
