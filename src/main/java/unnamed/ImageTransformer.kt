/*
 * Builds a 2D matrix that tilts an image in 3D with a Camera and can then pin chosen points in
 * place. applyTransform either restores the snapshot from saveTransform or rebuilds X and Y
 * rotations through setRotation, then applies the front or back PointMapper. mapFront and mapBack
 * record points against whatever transform holds at that moment.
 */
package unnamed

import android.graphics.Camera
import android.graphics.Matrix
import kotlin.annotation.AnnotationRetention

class ImageTransformer {

  val camera = Camera()
  private val rotateMatrix = Matrix()

  /** 当前完整变换矩阵 = 正/反面旋转 + scale补偿 + 多边形映射 */
  val transform = Matrix()

  /** 保存的矩阵快照 */
  private val savedMatrix = Matrix()

  /** 正面多边形映射器 */
  private val frontMapper = PointMapper()
  /** 反面多边形映射器 */
  private val backMapper = PointMapper()

  /** 预分配的 values 缓冲区 */
  private val valuesBuffer = FloatArray(9)

  private var scale = 1f

  @Retention(AnnotationRetention.SOURCE)
  annotation class Mode

  /**
   * 组合应用旋转矩阵和多边形映射
   *
   * @param rotationX 绕 X 轴旋转角度
   * @param rotationY 绕 Y 轴旋转角度
   * @param centerX  中心 X
   * @param centerY  中心 Y
   */
  fun applyTransform(
    rotationX: Float = 0f,
    rotationY: Float = 0f,
    centerX: Float = 0f,
    centerY: Float = 0f,
    @Mode mode: Int
  ) {
    // With no rotation the saved snapshot is reused; otherwise the matrix starts from identity and
    // the X rotation is applied before the Y rotation.
    if (rotationX == 0f && rotationY == 0f) {
      transform.set(savedMatrix)
    } else {
      transform.reset()
      if (rotationX != 0f) {
        setRotation(rotationX = rotationX, centerX = centerX, centerY = centerY)
        transform.postConcat(rotateMatrix)
      }
      if (rotationY != 0f) {
        setRotation(rotationY = rotationY, centerX = centerX, centerY = centerY)
        transform.postConcat(rotateMatrix)
      }
    }

    when (mode) {
      MODE_FRONT -> frontMapper.applyTo(transform)
      MODE_BACK -> backMapper.applyTo(transform)
    }
  }

  /**
   * 创建 camera 旋转矩阵
   */
  fun setRotation(
    rotationX: Float = 0f,
    rotationY: Float = 0f,
    centerX: Float = 0f,
    centerY: Float = 0f
  ) {
    camera.save()
    camera.setLocation(0f, 0f, -8f)
    camera.rotateX(rotationX)
    camera.rotateY(rotationY)
    camera.getMatrix(rotateMatrix)
    camera.restore()

    // scale 补偿
    if (scale != 1f && scale > 0f) {
      rotateMatrix.getValues(valuesBuffer)
      valuesBuffer[Matrix.MPERSP_0] /= scale
      valuesBuffer[Matrix.MPERSP_1] /= scale
      rotateMatrix.setValues(valuesBuffer)
    }
    // The pre and post translations make the rotation pivot on (centerX, centerY) instead of the
    // origin.
    rotateMatrix.preTranslate(-centerX, -centerY)
    rotateMatrix.postTranslate(centerX, centerY)
  }

  /** 将保存的矩阵快照复制到外部 Matrix */
  fun readSavedMatrix(out: Matrix) {
    out.set(savedMatrix)
  }

  /** 保存当前 transform 为基准矩阵 */
  fun saveTransform() {
    savedMatrix.set(transform)
  }

  fun mapFront(x1: Float, y1: Float, x2: Float, y2: Float) {
    frontMapper.setSourcePoints(x1, y1, x2, y2, transform)
  }

  /**
   * 映射原始坐标点到目标平面坐标
   */
  fun mapBack(x1: Float, y1: Float, x2: Float, y2: Float) {
    backMapper.setSourcePoints(x1, y1, x2, y2, transform)
  }

  fun setScale(scale: Float) {
    this.scale = scale
  }

  /**
   * 点映射器：将原始坐标点通过逆矩阵映射到目标平面坐标
   */
  class PointMapper {
    private val srcPoints = FloatArray(4)
    private val dstPoints = FloatArray(4)
    private val mappedPoints = FloatArray(4)
    private val polyMatrix = Matrix()
    private var valid = false

    /**
     * 将缓存的点映射应用到矩阵
     */
    fun applyTo(matrix: Matrix) {
      if (!valid) return
      // dstPoints are the recorded points taken back through the old inverse. The new matrix shows
      // where they land now, and the two-point polygon mapping then moves them onto srcPoints, so
      // the recorded points end up where they were.
      matrix.mapPoints(mappedPoints, dstPoints)
      polyMatrix.setPolyToPoly(mappedPoints, 0, srcPoints, 0, 2)
      matrix.postConcat(polyMatrix)
    }

    fun setSourcePoints(
      x1: Float, y1: Float, x2: Float, y2: Float,
      transform: Matrix
    ) {
      srcPoints[0] = x1; srcPoints[1] = y1
      srcPoints[2] = x2; srcPoints[3] = y2
      // polyMatrix is reused as scratch space for the inverse. If transform cannot be inverted,
      // the mapper is marked invalid and applyTo does nothing.
      if (!transform.invert(polyMatrix)) {
        valid = false
        return
      }
      polyMatrix.mapPoints(dstPoints, srcPoints)
      valid = true
    }
  }

  companion object {
    const val MODE_NONE = -1
    const val MODE_FRONT = 0
    const val MODE_BACK = 1
  }
}
