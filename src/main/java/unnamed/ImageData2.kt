package unnamed

/**
 * A nearest-neighbour field for patch matching: for each of the width * height destination pixels,
 * two doubles, the packed source offset (y * stride + x) and the patch distance. stride and rows
 * are the source image's width and height, channels the patch size.
 */
class ImageData2(val width: Int, val height: Int, val stride: Int, val rows: Int, val channels: Int) {
    val data: DoubleArray = DoubleArray(width * height * 2)

    fun getBuffer(): DoubleArray = data

    fun copy(): ImageData2 = ImageData2(width, height, stride, rows, channels).also { data.copyInto(it.data) }
}
