// Stand-in for the native 3D camera of android.graphics.Camera.
package shadows

import android.graphics.Camera
import android.graphics.Matrix
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import kotlin.math.cos
import kotlin.math.sin

/**
 * Stand-in for the native 3D camera (`android.graphics.Camera`), whose methods do nothing on this host: the
 * perspective correction (`ImageTransformer`) and `Flip3DAnimation` take their tilt from [getMatrix]. It keeps a
 * rotation and a translation (points in the camera's y-up space), and projects the plane z = 0 from the
 * camera's location on the z axis (inches, 72 points each; the default -8): the members its callers use.
 */
@Implements(Camera::class)
class ShadowGraphicsCamera {
    /** Row-major 3x4: rotation in the first three columns, translation in the last. */
    private var m = identity()
    private val saved = ArrayDeque<DoubleArray>()
    private var locationZ = -8.0

    private fun identity() = doubleArrayOf(1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0)

    /** m = m * [r | t], as each call acts before what was set earlier. */
    private fun preConcat(r: DoubleArray, t: DoubleArray = DoubleArray(3)) {
        val out = DoubleArray(12)
        for (i in 0..2) {
            for (j in 0..2) out[i * 4 + j] = (0..2).sumOf { m[i * 4 + it] * r[it * 3 + j] }
            out[i * 4 + 3] = (0..2).sumOf { m[i * 4 + it] * t[it] } + m[i * 4 + 3]
        }
        m = out
    }

    @Implementation
    protected fun __constructor__() {}

    @Implementation
    protected fun save() = saved.addLast(m.copyOf())

    @Implementation
    protected fun restore() {
        m = saved.removeLastOrNull() ?: identity()
    }

    @Implementation
    protected fun setLocation(x: Float, y: Float, z: Float) {
        locationZ = z.toDouble()
    }

    @Implementation
    protected fun translate(x: Float, y: Float, z: Float) =
        preConcat(doubleArrayOf(1.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 1.0), doubleArrayOf(x.toDouble(), y.toDouble(), z.toDouble()))

    @Implementation
    protected fun rotateX(deg: Float) {
        val a = Math.toRadians(deg.toDouble())
        preConcat(doubleArrayOf(1.0, 0.0, 0.0, 0.0, cos(a), -sin(a), 0.0, sin(a), cos(a)))
    }

    @Implementation
    protected fun rotateY(deg: Float) {
        val a = Math.toRadians(deg.toDouble())
        preConcat(doubleArrayOf(cos(a), 0.0, sin(a), 0.0, 1.0, 0.0, -sin(a), 0.0, cos(a)))
    }

    /** The screen point (x, y) is (x, -y, 0) in the camera's space; projected from distance d, y turned down again. */
    @Implementation
    protected fun getMatrix(matrix: Matrix) {
        val d = -locationZ * 72.0
        matrix.setValues(floatArrayOf(
            m[0].toFloat(), -m[1].toFloat(), m[3].toFloat(),
            -m[4].toFloat(), m[5].toFloat(), -m[7].toFloat(),
            (m[8] / d).toFloat(), (-m[9] / d).toFloat(), (1 + m[11] / d).toFloat(),
        ))
    }
}
