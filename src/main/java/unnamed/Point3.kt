package unnamed

/** A mutable point of three floats, e.g. an animated (x, y, scale) triple. */
class Point3(var x: Float, var y: Float, var z: Float) {
    fun set(x: Float, y: Float, z: Float) {
        this.x = x
        this.y = y
        this.z = z
    }
}
