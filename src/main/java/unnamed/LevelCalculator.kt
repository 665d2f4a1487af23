package unnamed

/**
 * How many pyramid levels the synthesis uses: the image is halved while the marked area is still
 * larger than a patch and the halved image still holds a few patches on its shorter side.
 */
class LevelCalculator {
    fun computeLevelCount(source: PixelBuffer, mask: PixelBuffer, patchSize: Byte): Byte {
        val area = ImageOps.maskToRuns(mask)
        if (area.isEmpty) return 1
        var holeSide = maxOf(area.bounds.width, area.bounds.height)
        var width = source.width
        var height = source.height
        var levels = 1
        while (holeSide > patchSize && minOf(width, height) / 2 >= patchSize * 4 && levels < MAX_LEVELS) {
            holeSide /= 2
            width /= 2
            height /= 2
            levels++
        }
        return levels.toByte()
    }

    private companion object {
        const val MAX_LEVELS = 10
    }
}
