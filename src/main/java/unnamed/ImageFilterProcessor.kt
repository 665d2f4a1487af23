/*
 * Works on grids stored as pairs of doubles per cell: a packed position (y times stride plus x),
 * then a value. filter doubles such a grid in each direction, giving every input cell four output
 * cells whose positions are scaled by two and whose values come from a patch distance, a zero or
 * the input value. normalizeRegion replaces chosen values by their absolute z-scores. smooth
 * averages the pixels that the positions point to, and toRgbTensor spreads each cell into three
 * scaled channels. The heavy loops split the cells into contiguous ranges, one per ParallelRanges
 * worker, and each worker writes only the cells of its own range.
 */
package unnamed

object ImageFilterProcessor {
    @Throws(CloneNotSupportedException::class)
    fun filter(
        imageData: ImageData2,
        first: PixelBuffer,
        second: PixelBuffer,
        config: ParallelConfig?,
        areaMap: RangeMapping,
        metric: DistanceMetric? = null,
        points: PointRuns? = null
    ): ImageData2 {
        // Without explicit points the whole first buffer is used, so only area-map keys inside it
        // count.
        val effectivePoints = points ?: PointRuns.create(0, 0, first.width, first.height)
        val effectiveMetric = metric ?: ColorDifferenceMode.getDefault()
        val parallel = config ?: ParallelConfig()
        val colorLen = imageData.channels
        val colorPatchLen = colorLen * colorLen
        val w0 = first.width
        val w1 = second.width
        // Equality of the two buffers decides below what cells outside every mapped area receive.
        val sameArray = first == second
        // Only points present both in the area map and in effectivePoints become target indices,
        // flattened with the first buffer's width.
        val indices = GridMath.getIndices(areaMap.keys.intersect(effectivePoints), w0)
        val remapped = MaskBuilder.build(areaMap, w0, w1, true)
        // The output doubles width, height, stride and rows and keeps the channel count, so each
        // input cell owns a 2x2 block of output pairs.
        val outputFrequencies = ImageData2(imageData.width * 2, imageData.height * 2, imageData.stride * 2, imageData.rows * 2, colorLen)
        val inputWidth = imageData.width
        val stride = imageData.stride
        val outputStride = outputFrequencies.stride
        val outputStride2 = outputFrequencies.width
        val input = imageData.data
        val output = outputFrequencies.data
        val total = imageData.width * imageData.height
        val needsParallel = total > parallel.threshold()
        val count = if (needsParallel) parallel.taskCount() else 1
        // Example: total 10 and count 4 give block 2, so workers 0 to 2 take cells 0-1, 2-3 and
        // 4-5 and worker 3 takes 6-9. If count exceeds total, block is 0, every other worker's
        // range is empty and the last one covers all cells.
        val block = total / count
        // each input cell expands into a 2x2 block of the output
        val shifts = arrayOf(intArrayOf(0, 0), intArrayOf(1, 0), intArrayOf(0, 1), intArrayOf(1, 1))
        // A hash set gives constant-time lookups when neighbours are filled.
        val indicesSet = indices.toHashSet()
        val destsMapped = MaskBuilder.copyAreas(remapped)
        ParallelRanges.forEachParallel(0, count) { workerId ->
            val pix1 = IntArray(colorPatchLen)
            val pix2 = IntArray(colorPatchLen)
            val start = workerId * block
            // the last worker also takes the remainder
            val end = if (workerId == count - 1) {
                total - 1
            } else {
                start + block - 1
            }
            var stop = end
            if (end > total) {
                stop = total - 1
            }
            for (i in start..stop) {
                val ix = i % inputWidth
                val iy = i / inputWidth
                val ixSource = ix * 2
                // Each cell is two doubles wide, so the pair for (ix, iy) starts at twice its flat
                // index; its first double is unpacked with the input stride.
                val dataIndex = iy * inputWidth * 2 + ixSource
                val d = input[dataIndex]
                val dIx = (d % stride).toInt()
                val dIy = (d / stride).toInt()
                val iyDest = iy * 2
                for (shiftCheck in shifts) {
                    val shiftX = shiftCheck[0]
                    val shiftY = shiftCheck[1]
                    // res is the output cell's flat index in a grid twice the input width, and
                    // outputOffset is where its pair starts. Example: input width 3, stride 10 and
                    // i 4 give ix 1, iy 1 and dataIndex 8; if input[8] is 23 then dIx is 3 and dIy
                    // is 2, and shift (1, 0) gives res 2*6+3 = 15, offset 30 and stored position
                    // 4*20+7 = 87.
                    val res = (iyDest + shiftY) * outputStride2 + ixSource + shiftX
                    // The first mapped area whose destination set holds res is used; the areas are
                    // scanned again for every output cell.
                    val find = destsMapped.firstOrNull { it.DestAreaPointsIndexesSet.contains(res) }
                    val outputOffset = res * 2
                    if (find != null) {
                        // Inside a mapped area the stored position is the scaled source position.
                        // The value is the metric's distance between pix1, filled around the
                        // output cell with w0 and the target indices, and pix2, filled around the
                        // scaled source position with the area's source points.
                        output[outputOffset] = ((dIy * 2 + shiftY) * outputStride + (dIx * 2 + shiftX)).toDouble()
                        val kernelIndexer = KernelIndexer.INSTANCE
                        kernelIndexer.fillNeighborIndices(pix2, dIx * 2 + shiftX, dIy * 2 + shiftY, colorLen, outputStride, find.SrcAreaPointsIndexesSet)
                        kernelIndexer.fillNeighborIndices(pix1, ixSource + shiftX, iyDest + shiftY, colorLen, w0, indicesSet)
                        val distance = effectiveMetric.distance(pix1, pix2, Double.MAX_VALUE, first.pixels, second.pixels, first, second, colorPatchLen)
                        output[outputOffset + 1] = distance
                        continue
                    }
                    // Outside every mapped area, equal buffers map each output cell to itself with
                    // value zero; otherwise the scaled source position is kept and the input value
                    // is copied to all four cells of the block.
                    if (sameArray) {
                        output[outputOffset] = res.toDouble()
                        output[outputOffset + 1] = 0.0
                        continue
                    }
                    val value = (dIy * 2 + shiftY) * outputStride + (dIx * 2 + shiftX)
                    output[outputOffset] = value.toDouble()
                    output[outputOffset + 1] = input[dataIndex + 1]
                }
            }
        }
        return outputFrequencies
    }

    @Throws(CloneNotSupportedException::class)
    fun filterRegion(
        imageData: ImageData2,
        first: PixelBuffer,
        second: PixelBuffer,
        config: ParallelConfig? = null,
        metric: DistanceMetric? = null,
        points: PointRuns? = null
    ): ImageData2 {
        // Maps the whole first buffer onto the whole second buffer and runs filter with that map,
        // passing points through unchanged.
        val pntImg1 = PointRuns.create(0, 0, first.width, first.height)
        val pntImg2 = PointRuns.create(0, 0, second.width, second.height)
        val remapAreas = AreaMapBuilder().setAreas(pntImg1, pntImg2).build()
        return filter(imageData, first, second, config, remapAreas, metric, points)
    }

    fun normalize(imageData: ImageData2) {
        normalizeRegion(imageData, PointRuns.create(0, 0, imageData.width, imageData.height))
    }

    fun normalizeRegion(imageData: ImageData2, points: PointRuns) {
        val frequencies = imageData.data
        val count = points.count
        val pointValues = DoubleArray(count)
        val indices = IntArray(count)
        // Indexes come from points flattened with the grid width; each value read is the second
        // double of that cell's pair.
        points.fillIndexes(indices, imageData.width)
        var sum = 0.0
        for (i in 0 until count) {
            pointValues[i] = frequencies[indices[i] * 2 + 1]
            sum += pointValues[i]
        }
        val mean = sum / count
        val sizes = DoubleArray(count)
        var totalSizing = 0.0
        for (i in 0 until count) {
            sizes[i] = (pointValues[i] - mean) * (pointValues[i] - mean)
            totalSizing += sizes[i]
        }
        // This is the sample deviation, dividing by count - 1. Example: values 1, 2 and 3 give
        // mean 2, squared sum 2, deviation 1 and stored results 1, 0 and 1. A single point or
        // all-equal values give a zero divisor or zero deviation, and every result becomes NaN.
        val stdDev = Math.sqrt(totalSizing / (count - 1))
        // store the absolute z-score of each value
        for (i in 0 until count) {
            val value = (pointValues[i] - mean) / stdDev
            frequencies[indices[i] * 2 + 1] = if (value >= 0) value else -value
        }
    }

    /**
     * Returns a colour buffer the size of the grid. Each position averages the colours its patch
     * neighbours point to, with each neighbour's target moved back by that neighbour's offset, so
     * every contribution is aimed at the current position.
     */
    fun smooth(data: ImageData2, points: PixelBuffer, colorLen: Byte, patchSize: Byte): PixelBuffer {
        val w1 = data.width
        val w2 = data.height
        val p1 = data.data
        val p1Stride = data.stride
        val p2 = points.pixels
        val p2w = points.width
        val p2h = points.height
        val pc = colorLen
        // padding is the patch half-width: patchSize 5 gives 2, so offsets run from -2 to 2.
        val padding = (patchSize - 1) / 2
        val tdArray = DoubleArray(w1 * w2 * pc)
        val nw = w1
        val size = nw * w2
        // Work is split as in filter, with four workers once the grid has more than 80 cells.
        val useWorkers = size > 80
        val numWorkers = if (useWorkers) 4 else 1
        val block = size / numWorkers
        ParallelRanges.forEachParallel(0, numWorkers) { workerId ->
            val start = workerId * block
            val end = if (workerId == numWorkers - 1) {
                size - 1
            } else {
                start + block - 1
            }
            var stop = end
            if (end > size) {
                stop = size - 1
            }
            val coeff = DoubleArray(pc.toInt())
            for (xy in start..stop) {
                // rx is the row and ry the column of position xy.
                val rx = xy / nw
                val ry = xy % nw
                var coeffSum = 0
                // average the source pixels referenced by the patch around this position
                for (j in 0 until patchSize) {
                    val vy = rx - padding + j
                    for (k in 0 until patchSize) {
                        val vx = ry - padding + k
                        if (vy in 0 until w2 && vx in 0 until nw) {
                            val px = p1[vy * nw * 2 + vx * 2].toInt()
                            // Example: patchSize 3 (padding 1) at row 5, column 5 with k 2 and j 0
                            // reads the grid cell at column 6, row 4; if that cell points to (10,
                            // 20), the colour is taken from x 9, y 21 of points.
                            val x = px % p1Stride - (k - padding)
                            val y = px / p1Stride - (j - padding)
                            if (y in 0..<p2h && x in 0..<p2w) {
                                for (l in 0 until pc) {
                                    coeff[l] += p2[(y * p2w + x) * pc + l]
                                }
                                coeffSum++
                            }
                        }
                    }
                }
                // coeff is reused across a worker's positions, so it is cleared here; if no
                // neighbour lands in bounds, coeffSum is 0 and every channel becomes NaN.
                for (l in 0 until pc) {
                    tdArray[xy * pc + l] = coeff[l] / coeffSum
                    coeff[l] = 0.0
                }
            }
        }
        return PixelBuffer(tdArray, w1, w2, pc)
    }

    /**
     * Each cell becomes three channels: its packed x over the stride, its y over the row count,
     * and its value over 100 times the channel count. Example: stride 20 and position 87 give x 7
     * and y 4, so the first channel is 0.35.
     */
    fun toRgbTensor(imageData: ImageData2): PixelBuffer {
        val imageDataArray = imageData.data
        val width = imageData.width
        val height = imageData.height
        val tdArray = DoubleArray(3 * width * height)
        val totalPixels = width * height
        val useWorkers = totalPixels > 80
        val numWorkers = if (useWorkers) 4 else 1
        val block = totalPixels / numWorkers
        ParallelRanges.forEachParallel(0, numWorkers) { workerId ->
            val start = workerId * block
            val end = if (workerId == numWorkers - 1) {
                totalPixels - 1
            } else {
                start + block - 1
            }
            var stop = end
            if (end > totalPixels) {
                stop = totalPixels - 1
            }
            val maxy = imageData.rows
            val maxx = imageData.stride
            val maxChannel = imageData.channels * 100
            for (i in start..stop) {
                // This equals i * 2, the start of cell i's pair.
                val dataIndex = i / width * width * 2 + i % width * 2
                val d = imageDataArray[dataIndex]
                val intensity = imageDataArray[dataIndex + 1]
                val dIx = d.toInt() % maxx
                val dIy = d.toInt() / maxx
                val tdIx = i * 3
                tdArray[tdIx] = dIx.toDouble() / maxx
                tdArray[tdIx + 1] = dIy.toDouble() / maxy
                tdArray[tdIx + 2] = intensity / maxChannel
            }
        }
        return PixelBuffer(tdArray, width, height, 3)
    }

}
