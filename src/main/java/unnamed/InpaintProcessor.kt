package unnamed

import Zavolokas.ImageProcessing.Inpainting.NoAreaToInpaintException
import Zavolokas.ImageProcessing.Inpainting.WrongImageFormatException
import Zavolokas.ImageProcessing.Inpainting.WrongImageSizeException
import Zavolokas.Structures.AreaRemovedException

/**
 * A class which prepares inpainting layers.
 */
class InpaintProcessor {
    private lateinit var _imageArgb: PixelBuffer
    private lateinit var _inpaintMarkup: PixelBuffer
    private val blendWeights: DoubleArray = doubleArrayOf(0.0, 0.0, 0.0, 0.0)
    private val markups: MutableList<PixelBuffer> = ArrayList()

    companion object {
        /**
         * Copies this buffer into a blank buffer of the size of [otherImage].
         */
        private fun PixelBuffer.blend(otherImage: PixelBuffer): PixelBuffer {
            // Copies only the overlap into a zero-filled buffer, so a larger source is cropped and
            // a smaller one is padded.
            val targetArea = PointRuns.create(0, 0, otherImage.width, otherImage.height)
            val sourceArea = PointRuns.create(0, 0, width, height).intersect(targetArea)
            val pixels = DoubleArray(otherImage.width * otherImage.height * 4)
            val target = PixelBuffer(pixels, otherImage.width, otherImage.height, 4)
            return ImageOps.copyRegion(target, targetArea, this, sourceArea)
        }
    }

    /**
     * Sets inpainting images.
     *
     * @param image  The image to inpaint.
     * @param markup The markup mask. Marked pixels are to be removed.
     */
    fun setInputs(image: PixelBuffer, markup: PixelBuffer) {
        // Both checks run before any field is set, so a rejected call keeps the previous inputs.
        if (image.components != 4.toByte()) throw WrongImageFormatException()
        if (markup.components != 4.toByte()) throw WrongImageFormatException()
        this._imageArgb = image
        this._inpaintMarkup = markup
        // Extra markups are dropped here, so addMarkup must follow setInputs.
        this.markups.clear()
    }

    /**
     * Adds an additional markup mask.
     *
     * @param markup The markup mask; ignored when null.
     */
    fun addMarkup(markup: PixelBuffer?) {
        if (markup != null)
            this.markups.add(markup)
    }

    /**
     * Prepares the inpainting layers.
     *
     * @param levels           The number of levels in the resulting inpainting layers.
     * @param greaterKernels   The kernel size used to dilate the areas.
     */
    @Throws(CloneNotSupportedException::class)
    fun inpaint(levels: Byte, greaterKernels: Byte = 11): InpaintResult {
        require(levels >= 1)
        // setInputs must have been called first.
        check(::_imageArgb.isInitialized)
        // check if image size allows desired levels of processing
        var w = _imageArgb.width
        var h = _imageArgb.height
        // Each extra level halves the size, so both sides must divide by 2^(levels-1) and stay
        // above 1. For example, 12x8 allows 3 levels (6x4, 3x2), but 4 levels fail because 3 is
        // odd.
        if (w == 1 || h == 1) throw WrongImageSizeException()
        for (i in 1 until levels) {
            if (w % 2 > 0 || h % 2 > 0) throw WrongImageSizeException()
            w = w shr 1
            h = h shr 1
            if (w == 1 || h == 1) throw WrongImageSizeException()
        }

        // the whole image area
        val full = PointRuns.create(0, 0, _imageArgb.width, _imageArgb.height)

        // ensure markups are the same size as image
        var bbuf = _inpaintMarkup
        // A markup of another size is padded or cropped to the image size.
        if (bbuf.width != _imageArgb.width || bbuf.height != _imageArgb.height) {
            _inpaintMarkup = bbuf.blend(_imageArgb)
        }
        for (i in markups.indices) {
            bbuf = markups[i]
            if (bbuf.width != _imageArgb.width || bbuf.height != _imageArgb.height) {
                markups[i] = bbuf.blend(_imageArgb)
            }
        }
        val inpaintArea = ImageOps.maskToRuns(_inpaintMarkup)
        // An empty mask, or one covering the whole image, cannot be processed.
        if (inpaintArea.isEmpty) throw NoAreaToInpaintException()
        if (full.subtract(inpaintArea).isEmpty) throw AreaRemovedException()

        // here we will put the resulting collections
        val layers = ArrayList<PixelBuffer>(levels.toInt())
        val mappings = ArrayList<RangeMapping>(levels.toInt())
        val inpaintAreas = ArrayList<PointRuns>(levels.toInt())

        val areaMappingBuilder = AreaMapBuilder()
        val inpaintPlanner = InpaintPlanner(areaMappingBuilder)
        for (level in 0 until levels) {
            // store a copy of current image in resulting layers array
            layers.add(
                ImageOps.fromLinear(ImageOps.applyBlendWeights(_imageArgb.copy(), blendWeights)))

            // obtain the inpaint area and the area of the current level
            val keepArea = ImageOps.maskToRuns(_inpaintMarkup)
            val levelArea = PointRuns.create(0, 0, _imageArgb.width, _imageArgb.height)
            val removeArea = levelArea.subtract(keepArea)

            // mark the area we are going to inpaint
            val areaMap: PointRuns
            // if we already at the top level, dont dilate the areaMap
            if (level == levels - 1)
                // The top level maps over its whole area.
                areaMap = levelArea
            else
                areaMap = GridMath.dilate(keepArea, greaterKernels.toInt()).intersect(levelArea)
            inpaintPlanner.init(levelArea)
            for (markup in markups) {
                val protectedArea = ImageOps.maskToRuns(markup)
                if (protectedArea.isEmpty) continue
                // Extra markups grow by half the kernel, using integer division, so 11 gives 5.
                inpaintPlanner.addArea(GridMath.dilate(protectedArea, greaterKernels / 2))
            }
            val resultingMap = inpaintPlanner.setInpaintArea(keepArea).apply(areaMap).resolve()
            mappings.add(resultingMap)
            inpaintAreas.add(keepArea)

            // prepare image to go to the next levels
            if (level < levels - 1) {
                // This is skipped on the last level, since no further level reads the result.
                ImageOps.copyRegion(_imageArgb, removeArea, false)
                ImageOps.applyMarkup(_inpaintMarkup, false)
                for (i in markups.indices)
                    ImageOps.applyMarkup(markups[i], false)
            }
        }

        return InpaintResult(layers, inpaintAreas, mappings)
    }
}
