/*
 * Holds an image as interleaved doubles, pixel by pixel in row-major order with components values
 * each, and reshapes it in place by inserting or dropping components, halving or doubling the
 * size, copying and clearing. Each reshaping method builds a new array and fills it in up to
 * THREAD_COUNT pixel or row chunks handed to ParallelRanges.forEachParallel. Only after that does
 * it replace pixels, components, width, height and stride, and it returns the same instance for
 * chaining. Images above PARALLEL_THRESHOLD pixels are split into four chunks, and smaller ones
 * use a single chunk.
 */
package unnamed

class PixelBuffer(
    var pixels: DoubleArray,
    var width: Int,
    var height: Int,
    var components: Byte,
) {

    /**
     * Enforces pixels.size == width * height * components, so a 4x3 image with 3 components needs
     * 36 values. The check runs only at construction, not when the vars are later reassigned.
     */
    init {
        val expectedSize = width * height * components
        require(pixels.size == expectedSize) {
            "Expected pixels length is $expectedSize, but actual is ${pixels.size}"
        }
    }

    /**
     * Number of doubles per row. Each resizing method recomputes it after changing width or
     * components.
     */
    var stride: Int = components * width
        private set

    companion object {
        const val THREAD_COUNT = 4
        const val PARALLEL_THRESHOLD = 80
    }

    /**
     * Inserts values.size new components before component index position in every pixel, and every
     * pixel receives the same values. A position equal to components appends them.
     */
    fun addComponents(values: DoubleArray, position: Byte): PixelBuffer {
        require(values.isNotEmpty()) {
            "components"
        }
        require(components >= position) {
            "position"
        }
        val destComponents = (components + values.size).toByte()
        val destStride = width * destComponents
        val destPixels = DoubleArray(height * destStride)

        val pixelsCount = height * width
        val useParalleling = pixelsCount > PARALLEL_THRESHOLD
        val threadCount = if (useParalleling) THREAD_COUNT else 1
        // Each chunk holds pixelsCount / threadCount pixels, and the last chunk also takes the
        // remainder. For example, 101 pixels over 4 chunks give 0..24, 25..49, 50..74 and 75..100.
        val chunkSize = pixelsCount / threadCount

        ParallelRanges.forEachParallel(0, threadCount) { threadIndex ->
            var start = threadIndex * chunkSize
            var end = start + chunkSize - 1

            if (threadIndex == threadCount - 1) {
                end = pixelsCount - 1
            }

            if (end > pixelsCount) {
                end = pixelsCount
            }

            val componentDelta = values.size

            for (pixelIndex in start..end) {
                val destPosition = pixelIndex * destComponents
                val costCase = components
                val srcPosition = pixelIndex * costCase
                var delta = 0

                // Once the insertion point is reached, delta shifts this and every later source
                // component right by values.size. With components 3, values [a, b] and position 1,
                // a pixel [x, y, z] becomes [x, a, b, y, z].
                for (i in 0..<components) {
                    val currentComponent = i.toByte()
                    if (currentComponent == position) {
                        delta = componentDelta
                        for (j in 0..<componentDelta) {
                            destPixels[destPosition + i + j] = values[j]
                        }
                    }
                    destPixels[destPosition + i + delta] = pixels[srcPosition + i]
                }

                // The loop above only visits existing component indices, so an insertion at
                // position == components is written here instead.
                if (position == components) {
                    // Appending values to the end.
                    for (i in values.indices) {
                        destPixels[destPosition + components + i] = values[i]
                    }
                }
            }
        }

        this.components = destComponents
        this.stride = destStride
        this.pixels = destPixels

        return this
    }

    /**
     * Duplicate indices are ignored. Every index must be below components, and at least one
     * component must remain.
     */
    fun removeComponents(vararg indices: Byte): PixelBuffer {
        for (i in indices) {
            if (i >= components) {
                throw IllegalArgumentException("One of the indecies exceed the components.")
            }
        }

        val removedComponents = indices.distinct().sorted().toByteArray()
        val destComponents = (components - removedComponents.size).toByte()
        if (destComponents == 0.toByte()) {
            error("It is not allowd to remove all the components.")
        }
        val destStride = width * destComponents
        val destPixels = DoubleArray(height * destStride)

        val pixelsCount = height * width
        val useParalleling = pixelsCount > PARALLEL_THRESHOLD
        val threadCount = if (useParalleling) THREAD_COUNT else 1
        val chunkSize = pixelsCount / threadCount
        // Lists the surviving component indices in their original order, so destination slot k
        // reads source component keepingComponents[k]. For example, 4 components minus indices (3,
        // 1, 1) leaves [0, 2].
        val keepingComponents = ByteArray(destComponents.toInt())
        var i = 0
        for (j in 0..<components) {
            val currentComponent = j.toByte()

            if (!removedComponents.contains(currentComponent)) {
                keepingComponents[i] = currentComponent
                i++
            }
        }

        ParallelRanges.forEachParallel(0, threadCount) { threadIndex ->
            var start = threadIndex * chunkSize
            var end = start + chunkSize - 1

            if (threadIndex == threadCount - 1) {
                end = pixelsCount - 1
            }

            if (end > pixelsCount) {
                end = pixelsCount
            }

            for (pixelIndex in start..end) {
                val srcPos = pixelIndex * components
                val destPos = pixelIndex * destComponents
                for (k in keepingComponents.indices) {
                    destPixels[destPos + k] = pixels[srcPos + keepingComponents[k]]
                }
            }
        }

        this.components = destComponents
        this.stride = destStride
        this.pixels = destPixels

        return this
    }

    /* Only the top-left pixel is chosen. */
    fun halveSize(): PixelBuffer {
        val prevPixels = pixels
        val prevComponents = components
        val prevWidth = width
        val prevHeight = height

        // Integer halving drops an odd last row and column, so 5x7 becomes 2x3.
        val newArray = DoubleArray((prevWidth / 2) * (prevHeight / 2) * prevComponents)
        val threadCount = if (newArray.size / components > PARALLEL_THRESHOLD) THREAD_COUNT else 1
        // Only an even number of rows is sampled. rowsPerThread is also rounded down to an even
        // number, so each chunk starts on the top row of a 2x2 block.
        val rows = prevHeight / 2 * 2
        val rowsPerThread = rows / threadCount / 2 * 2

        ParallelRanges.forEachParallel(0, threadCount) { tIndex ->
            downsampleRows(rowsPerThread, threadCount, rows, prevWidth, prevComponents, newArray, prevPixels, tIndex)
        }

        pixels = newArray
        width /= 2
        height /= 2
        stride = width * components

        return this
    }

    /* Just duplicates one pixel to 4 pixels. */
    fun doubleSize(): PixelBuffer {
        val prevWidth = width
        val prevComponents = components
        val prevPixels = pixels

        // Every source pixel becomes a 2x2 block, so the new array holds four times as many
        // values.
        val newArray = DoubleArray(prevPixels.size * 4)
        val threadCount = if (prevPixels.size / prevComponents <= PARALLEL_THRESHOLD) 1 else THREAD_COUNT
        // Source pixel count, split into arrayCount pixels per chunk, with the last chunk taking
        // the remainder.
        val singleArraySize = prevPixels.size / prevComponents
        val arrayCount = singleArraySize / threadCount

        ParallelRanges.forEachParallel(0, threadCount) { tIndex ->
            upsampleRows(arrayCount, prevComponents, threadCount, prevPixels, prevWidth, newArray, tIndex)
        }

        pixels = newArray
        width *= 2
        height *= 2
        stride = width * components

        return this
    }

    /**
     * The new instance gets a cloned pixels array and reruns the size check, and its stride is
     * recomputed from its own width and components.
     */
    fun copy(): PixelBuffer {
        return PixelBuffer(pixels.clone(), width, height, components)
    }

    /**
     * Empties the buffer. With zero width, height and components, the zero-length array still
     * matches the size rule.
     */
    fun clear() {
        width = 0
        height = 0
        stride = 0
        components = 0
        pixels = DoubleArray(0)
    }
}

// Copies the top-left pixel of every 2x2 block in this thread's share of rows.
private fun downsampleRows(
    rowsPerThread: Int,
    threadCount: Int,
    rows: Int,
    cumulativeWidth: Int,
    cumulativeComponents: Byte,
    newArray: DoubleArray,
    prevPixels: DoubleArray,
    tIndex: Int
) {
    var startRow = rowsPerThread * tIndex
    var endRow = startRow + rowsPerThread - 1

    if (tIndex == threadCount - 1) {
        // Fix the remainder
        endRow = rows - 1
    }

    if (endRow > rows) {
        endRow = rows - 1
    }

    val halfWidth = cumulativeWidth / 2
    // Each output row consumes two source rows, so a chunk starting at startRow writes from output
    // row startRow / 2. For example, startRow 4 with halfWidth 3 and 2 components starts at index
    // 12.
    var newArrayCurrentIndex = (startRow / 2) * halfWidth * cumulativeComponents

    for (rowIndex in startRow..endRow step 2) {
        // Columns step by two up to halfWidth * 2, so an odd last column is never read.
        for (colIndex in 0..<halfWidth * 2 step 2) {
            val currentSrcPixelIndex = (rowIndex * cumulativeWidth + colIndex) * cumulativeComponents

            for (componentIndex in 0..<cumulativeComponents) {
                newArray[newArrayCurrentIndex + componentIndex] =
                    prevPixels[currentSrcPixelIndex + componentIndex]
            }

            newArrayCurrentIndex += cumulativeComponents
        }
    }
}

// Writes every source pixel of this thread's share into its 2x2 target block.
private fun upsampleRows(
    arrayCountPerThread: Int,
    cumulativeComponents: Byte,
    threadCount: Int,
    prevPixels: DoubleArray,
    cumulativeWidth: Int,
    newArray: DoubleArray,
    tIndex: Int
) {
    val stepSize = cumulativeComponents
    val singlePixelStart = tIndex * arrayCountPerThread * stepSize
    var singlePixelEnd = (arrayCountPerThread + singlePixelStart - 1) * stepSize

    if (tIndex == threadCount - 1) {
        // Fix remainder
        singlePixelEnd = prevPixels.size - 1
    }

    if (singlePixelEnd > prevPixels.size) {
        singlePixelEnd = prevPixels.size - 1
    }

    // Steps one whole pixel at a time, with startIndex as the array offset of that pixel's first
    // component.
    for (startIndex in singlePixelStart..singlePixelEnd step stepSize.toInt()) {
        val rowIndex = startIndex / stepSize
        val rowOffset = rowIndex / cumulativeWidth
        // Here rowIndex is the source pixel index p and rowOffset is its row r. The target is r *
        // 2w + 2p = 4wr + 2c, the top-left of the block at row 2r, column 2c in the doubled image.
        // For example, w 3 and p 4 (row 1, column 1) give 14, which is row 2, column 2 at width 6.
        val topRowStartIndex = rowOffset * (cumulativeWidth * 2) + rowIndex * 2
        val bottomRowStartIndex = topRowStartIndex + (cumulativeWidth * 2)

        val targetIndices = intArrayOf(
            topRowStartIndex,
            topRowStartIndex + 1,
            bottomRowStartIndex,
            bottomRowStartIndex + 1
        )

        // Each component value is written to all four block positions, and multiplying by stepSize
        // turns pixel indices into array offsets.
        for (componentIndex in 0..<stepSize) {
            val sampledValue = prevPixels[startIndex + componentIndex]
            for (targetIndex in targetIndices) {
                newArray[targetIndex * stepSize + componentIndex] = sampledValue
            }
        }
    }
}
