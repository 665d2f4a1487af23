/*
 * Stores a set of integer grid points as per-row runs of consecutive x values, so a point can be
 * mapped to its ordinal index and back with two binary searches. Each RunBlock describes one row:
 * runRows holds the running index of each row's last point, rowOffsets the row's y relative to
 * bounds.positionY, and offset the x origin that stored interval columns are added to. Areas are
 * built from a 0/1 byte grid, a filled rectangle, a stored AreaState or an array of RunBlocks.
 * union, intersect and subtract expand rows to absolute intervals, combine them row by row, and
 * rebuild through the RunBlock-array constructor, which derives count, runRows and bounds.
 */
package unnamed

/**
 * Rows in runs are ordered by increasing start, and within a row intervals are ascending and
 * disjoint; indexOf, pointAt and fillIndexes rely on this for their binary searches.
 */
class PointRuns {

    /**
     * Only bytes equal to 1 become points; any other value, including other non-zero values,
     * counts as a gap. Points are numbered row by row, left to right, so a row's last index is the
     * running count ec minus 1. bytes must hold at least one row, because bytes[0] sizes the
     * initial minX.
     */
    constructor(offsetX: Int, offsetY: Int, bytes: Array<ByteArray>)
    {
        // Intervals keep their column index within the byte row, so offset stays offsetX while
        // bounds.positionX becomes offsetX + minX.
        offset = offsetX
        var maxX = 0
        var minX = bytes[0].size
        var maxY = 0
        var minY = bytes.size
        var ec = 0;
        // 1 means the scan is inside a run of 1s, 2 means it is inside a gap; each row begins in
        // the gap state.
        var lastByteEncounter = 2;
        val rowsBlocks = ArrayList<RunBlock>();
        val idxBuilder = ArrayList<Int>(bytes.size);
        val runRows = ArrayList<Int>(bytes.size);
        for(j : Int in bytes.indices)
        {
            var row = bytes[j];
            val maxRunBlockLength = (bytes.size * 0.4).toInt()
            var points =  ArrayList<Int>(maxRunBlockLength)
            val lastIndexes = ArrayList<Int>(maxRunBlockLength)
            // Holds, per run, the total number of gap columns before it; the first entry counts
            // the leading gap.
            lastIndexes.add(0);
            lastByteEncounter = 2;
            var firstNonZeroIndex = -1;

            var cb = 0;
            for( i in row.indices)
            {
                val bi = row[i].toInt();
                if(firstNonZeroIndex == -1 && bi != 0) firstNonZeroIndex = i;
                if(bi == 1)
                {
                    cb++;
                    ec++;
                    if(minX > i) minX = i;
                    if(maxX < i) maxX = i;
                    if(minY > j) minY = j;
                    if(maxY < j) maxY = j;
                }

                // A run begins: its column is stored, then incremented for each further 1, so it
                // ends as the run's last column.
                if(bi == 1 && lastByteEncounter != 1 )
                {
                    points.add(i);
                    lastByteEncounter = 1;
                }
                else
                {
                    // A gap begins after a run; the new entry continues from the previous gap
                    // total plus this column, so the entries are cumulative.
                    if(bi != 1 && lastByteEncounter != 2 ) {
                        val newLIndex = (if (lastIndexes.size > 0) lastIndexes[lastIndexes.size-1] else 0) + 1
                        lastIndexes.add(newLIndex);
                        lastByteEncounter = 2;
                    }
                    else
                    {
                        // Example row 0,0,1,1,1,0,0,1,1 leaves points [4, 8] (run ends) and
                        // lastIndexes [2, 4] (gap columns before each run).
                        if (bi == 1) {
                            points[points.size - 1]++;
                        } else {
                            lastIndexes[lastIndexes.size - 1]++;
                        }
                    }
                }
            }

            // Rows without any 1 produce no RunBlock, so runs, runRows and rowOffsets list only
            // rows that hold points.
            if(cb > 0) {
                // end minus gaps before it gives the in-row index of each run's last point: [4, 8]
                // and [2, 4] give [2, 4]. Only as many lastIndexes entries as there are runs are
                // read.
                val lengths = points.mapIndexed { lIndex, point -> point - lastIndexes[lIndex] }.toIntArray()
                // minY is fixed by the first row holding a 1, since later rows cannot lower it, so
                // j - minY counts from the top non-empty row.
                rowsBlocks.add(
                    RunBlock(
                        ec - 1,
                        cb,
                        j - minY,
                        points.toIntArray(),
                        lastIndexes.toIntArray(),
                        lengths
                    )
                );
                idxBuilder.add(j);
                runRows.add(ec - 1);
            }
        }
        this.runRows = runRows.toIntArray()
        // If no byte is 1, count is 0 and runs, runRows and rowOffsets are empty.
        this.bounds = AreaBounds(offsetX + minX, offsetY + minY, maxX - minX + 1, maxY - minY + 1);
        rowOffsets = idxBuilder.map { idx -> idx - minY}.toIntArray()
        runs = rowsBlocks.toTypedArray();
        count = ec;
    }


    /**
     * Each row is one interval 0..w-1 relative to offset x, with starts 0 and lengths w-1; row i's
     * last index is i*w + w-1. Example x=5, w=3, h=2: runRows [2, 5], and index 4 lies in row 1 at
     * x 6.
     */
    constructor(x: Int, y: Int, w: Int, h: Int)
    {
        if (w < 0 || h < 0) throw IllegalArgumentException("negative size")
        bounds = AreaBounds(x, y, w, h);
        runRows = IntArray(h);
        rowOffsets = IntArray(h);
        offset = x;
        runs = Array( h) { i ->
            val one = RunBlock(
                i * w + (w-1),
                w,
                i,
                intArrayOf(w - 1),
                intArrayOf(0),
                intArrayOf(w - 1)
            )
            runRows[i] = one.last
            rowOffsets[i] = i
            one
        }
        count = w * h
    }

    /**
     * Expects at least one block, blocks in increasing start order, and intervals already relative
     * to point2.x; point2.y is the y of start 0. runs takes the given array itself.
     */
    constructor(point2: Point2, blocks: Array<RunBlock>)
    {
        runs = blocks;
        offset = point2.x;
        runRows = IntArray(blocks.size);
        rowOffsets = IntArray(blocks.size);
        var maxX = Int.MIN_VALUE;
        var minX = Int.MAX_VALUE;
        count = 0;
        var ik = 0;
        // Accumulates count and writes each block's last, so the passed blocks are modified in
        // place; runRows mirrors last and rowOffsets mirrors start.
        val IE_Nullable = { i: Int ->
            count += blocks[i].count
            runRows[i] = count - 1
            blocks[i].last = runRows[i]
            rowOffsets[i] = blocks[i].start
        }
        while(ik < blocks.size)
        {
            val b = blocks[ik]
            // The last interval's end is the row's rightmost column; starts[0] is its leftmost,
            // because no points precede the first interval, so its stored start is unshifted.
            val maxXInRow = b.ends[b.ends.size - 1]
            val minXInRow = b.starts[0]
            if(maxX < maxXInRow) maxX = maxXInRow
            if(minX > minXInRow) minX = minXInRow
            IE_Nullable(ik)
            ik++;
        }
        // for 1 element maxX = minX and width = 1
        val width = maxX - minX + 1;
        // Height spans from row 0 to the last block's start, so rows are measured from point2.y.
        val height = (blocks[blocks.size - 1].start) + 1;
        // offset is point2.x while bounds.positionX adds minX; the set operations subtract minX
        // beforehand, so their smallest start is 0 and both values match.
        bounds = AreaBounds(minX + point2.x, point2.y, width, height);
    }

    /**
     * The AreaState arrays are used as given, not copied.
     */
    constructor(data: AreaState)
    {
        bounds = AreaBounds(data.positionX, data.positionY, data.width, data.height);
        runRows = data.lastElementInRowAbsoluteIndex
        offset = data.offsetX;
        rowOffsets = data.rowIndexesTable;
        runs = data.rowsData.mapIndexed { i, bytes -> RunBlock(bytes) }.toTypedArray();
        count = data.elementsCount;
    }

    /**
     * Looks only at count, so a rectangle of zero width but positive height is empty even though
     * runs holds blocks.
     */
    val isEmpty: Boolean
        get() {
            return count == 0
        }

    /**
     * Box around the points in absolute coordinates; width and height count cells, so the right
     * edge is positionX + width - 1.
     */
    var bounds: AreaBounds
    /**
     * Added to a block's stored columns to give absolute x; it can differ from bounds.positionX.
     */
    var offset: Int = 0
        private set
    var count:Int = 0
        private set


    /**
     * For each row in runs, the area-wide index of its last point; ascending, so search maps any
     * point index to its row.
     */
    var runRows: IntArray;
    var runs: Array<RunBlock>
    /**
     * Each row's y relative to bounds.positionY, the same values as runs[i].start; indexOf
     * searches it.
     */
    var rowOffsets: IntArray;

    /**
     * One row of points stored as intervals; ends, starts and lengths run parallel, one entry per
     * interval.
     */
    class RunBlock {
        /**
         * intervals must be ascending and non-overlapping, because each start is shifted by the
         * points counted so far and later searches assume ascending ends and lengths.
         */
        constructor(start:Int, intervals: List<IntInterval>)
        {
            val self = this;
            this.start = start;
            this.count = 0;
            this.starts = IntArray(intervals.size);
            this.ends = IntArray(intervals.size);
            this.lengths = IntArray(intervals.size);
            // starts are kept shifted back by the number of points before the interval
            val IE_Nullable = { i: Int, right: Int, left: Int -> // from to-inclusive
                val shiftedLeft = left - self.count
                self.count += (right-left + 1)
                self.starts[i] = shiftedLeft
                self.ends[i] = right;
                self.lengths[i] = right - shiftedLeft
            }
            for(i in intervals.indices)
            {
                // Example: intervals 2..4 and 7..8 give starts [2, 4], ends [4, 8], lengths [2, 4]
                // and count 5.
                IE_Nullable(i, intervals[i].end, intervals[i].start)
            }
            // last is only in-row here; the PointRuns RunBlock-array constructor overwrites it
            // with the area-wide index.
            this.last = count - 1;
        }
        /**
         * Pairs with toPackedRow to store and restore a row.
         */
        constructor(data: PackedRow)
        {
            count = data.elementsCount;
            lengths = data.intervalLastIndexes
            ends = data.intervalLastPositions;
            last = data.lastElementAbsoluteIndex;
            start = data.offsetY
            starts = data.spacesBeforeIntervals
        }

        constructor(last: Int, count: Int, start: Int, ends: IntArray, starts: IntArray, lengths: IntArray)
        {
            this.last = last;
            this.count = count;
            this.start = start;
            this.ends = ends;
            this.starts = starts;
            this.lengths = lengths;
        }

        /**
         * Area-wide index of the row's last point; the row's first point has index last - (count -
         * 1).
         */
        var last:Int;

        /**
         * Number of points in the row.
         */
        var count:Int;

        /**
         * Row y relative to the area's top (bounds.positionY).
         */
        var start: Int

        /**
         * Last column of each interval, relative to the PointRuns offset.
         */
        var ends: IntArray;

        /**
         * First column of each interval minus the points before it in the row, i.e. the gap
         * columns counted from column 0.
         */
        var starts: IntArray;

        /**
         * In-row index of each interval's last point; ascending, so search maps an in-row index to
         * its interval.
         */
        var lengths: IntArray;
        /**
         * Rebuilds absolute intervals: from adds back the points before interval i
         * (lengths[i-1]+1). With starts [2, 4], lengths [2, 4] and offset 0, the second interval
         * runs from 4+3 = 7 to 8.
         */
        fun toIntervals(offset: Int): Array<IntInterval> {
            return ends.mapIndexed {
                    i, _ ->
                        val to = ends[i] + offset;
                        val from = starts[i] + offset + if(i <= 0) 0 else lengths[i-1]+1
                        IntInterval(from, to)
            }.toTypedArray()
        }

        fun toPackedRow(): PackedRow {
            return PackedRow(lengths, starts, ends, count, last, start)
        }

    }

    /**
     * Returns the ordinal index of (x, y), or -1 when that cell is not a point.
     */
    fun indexOf(x: Int, y: Int): Int
    {
        // x up to positionX + width and y up to positionY + height pass this test; those values
        // then fail the row lookup or the interval range check and also return -1.
        if (x < bounds.positionX ||
            bounds.positionX + bounds.width < x ||
            y < bounds.positionY ||
            bounds.positionY + bounds.height < y)
        {
            return -1;
        }
        val rowY = y - bounds.positionY;
        // The library binarySearch gives a negative result for a y missing from rowOffsets, i.e. a
        // row without points.
        val rowIdx = rowOffsets.binarySearch(rowY);
        if(rowIdx < 0) return -1;
        val boundBlock = runs[rowIdx];
        val searchIntervalPoint = x - offset
        // The first interval whose end is at or after the point is the only one that can contain
        // it.
        val intervalIdx = search(boundBlock.ends, searchIntervalPoint);
        // Number of points in the row before this interval.
        val iwl = if(intervalIdx > 0) boundBlock.lengths[intervalIdx - 1] + 1 else 0;
        val startPoint = boundBlock.starts[intervalIdx] + iwl;
        val endPoint = boundBlock.ends[intervalIdx]

        if(searchIntervalPoint < startPoint || searchIntervalPoint > endPoint) return -1;

        // Row's first index plus the points before the interval plus the distance into it.
        // Example: intervals 2..4 and 7..8 with last 14, count 5, offset 0: x=8 gives interval 1,
        // iwl 3, startPoint 7, result 1 + 10 + 3 = 14.
        val result = (searchIntervalPoint - startPoint) + boundBlock.last - ( boundBlock.count - 1) + iwl;
        return result;
    }

    fun indexOf(point: Point2): Int
    {
        return indexOf(point.x, point.y)
    }



    /**
     * Inverse of indexOf: finds the row by index, then the interval within it.
     */
    fun pointAt(index: Int): Point2? {
        if(index < 0 || this.count <= index) {
            // An out-of-range index goes to IndexGuard.throwIndexOutOfBounds; null follows if that
            // call returns.
            IndexGuard.throwIndexOutOfBounds()
            return null
        }
        // runRows is ascending, so this gives the first row whose last index is at or above index.
        val firstBlockIdx = search(runRows, index);
        val firstBlock = runs[firstBlockIdx];
        // Index within the row, despite the name.
        val absoluteIndex = index - (firstBlock.last - ( firstBlock.count - 1) );
        val intervalIndex = search(firstBlock.lengths, absoluteIndex);
        // Example, same row with index 13: in-row 3, search of lengths [2, 4] gives 1, x = 3 + 4 +
        // 0 = 7.
        val absoluteX = (absoluteIndex + firstBlock.starts[intervalIndex] + offset)
        val absoluteY = firstBlock.start + bounds.positionY;
        return Point2(absoluteX, absoluteY)
    }


    /**
     * Each iterator() call returns a fresh PointIterator starting at index 0; each step costs two
     * binary searches.
     */
    fun points(): Iterable<Point2> {
        return object : Iterable<Point2>
        {
            override fun iterator(): Iterator<Point2> {
                return PointIterator(this@PointRuns);
            }
        }
    }

    /**
     * runRows and rowOffsets go into the state as the same arrays; rows are converted with
     * toPackedRow.
     */
    fun toData(): AreaState
    {
        return AreaState(
            runRows,
            rowOffsets,
            runs.map{ it.toPackedRow() }.toTypedArray(),
            offset,
            bounds.positionX,
            bounds.positionY,
            bounds.width,
            bounds.height,
            count
        )
    }

    companion object
    {
        // One shared 0x0 instance; empty() and the set operations return this same object when
        // their result has no points.
        val EMPTY: PointRuns = PointRuns(0,0,0,0)

        fun empty(): PointRuns = EMPTY

        fun create(x: Int, y: Int, w: Int, h: Int): PointRuns {
            return PointRuns(x, y, w, h)
        }

        fun fromBytes(offsetX: Int, offsetY: Int, bytes: Array<ByteArray>): PointRuns {
            return PointRuns(offsetX, offsetY, bytes)
        }

        // index of the element equal to value or of the first greater one; the last index when value exceeds all
        private fun search(values: IntArray, value: Int): Int {
            var high = values.size - 1
            var low = 0
            while(low <= high)
            {
                // Example with values [2, 4]: 3 gives 1, 0 gives 0, 9 gives 1 (the last index). An
                // empty array gives -1.
                val mid = (high - low) / 2 + low
                val midValue = values[mid]
                if(value == midValue || midValue > value && (mid > 0 && values[mid - 1] < value || mid == 0))
                    return mid
                if(value < midValue)
                {
                    high = mid - 1
                    continue
                }
                if(value > midValue) low = mid + 1
            }
            return values.size - 1
        }

        fun fromData(data: AreaState): PointRuns {
            return PointRuns(data)
        }

    }

    /**
     * For each point index, writes y * fv + x, the cell's position in a row-major grid fv wide;
     * e.g. fv 640 and point (3, 2) give 1283. into must have exactly count slots; otherwise
     * CoroutineErrors.fail is called and nothing is written.
     */
    fun fillIndexes(into: IntArray, fv: Int, reversed: Boolean = false)
    {
        if(into.size != this.count) {
            CoroutineErrors.fail("not implemented FillMappedPointsIndexes func when the size of array (for filled points) not equal to the area ElementsCount");
            return
        }
        val pc = this;
        // Above 80 points, the index range is cut into 4 parts for ParallelRanges.forEachParallel;
        // otherwise it is one part.
        val isParallel = count > 80;
        val partialsCnt = if(isParallel) 4 else 1;
        val span = count / partialsCnt
        ParallelRanges.forEachParallel(0, partialsCnt,
            fun(it: Int){
                // Example count 103: span 25 gives parts 0..24, 25..49, 50..74 and 75..102; the
                // last part takes the remainder. Parts are disjoint, so each slot is written by
                // one part only.
                val fromIndex = it * span;
                var toIndex = fromIndex + span - 1;
                if(it == partialsCnt - 1)
                {
                    toIndex = count - 1;
                }
                if(toIndex > count) toIndex = count - 1;
                if(fromIndex > toIndex) return;
                for(i in fromIndex..toIndex)
                {
                    // bi picks both the point and the slot, so reversed changes only the visiting
                    // order, not the values stored.
                    val bi = if(reversed) count - i - 1 else i;
                    val runBlockSearchIndex = search(runRows, bi);
                    val boundRunBlock = runs[runBlockSearchIndex];
                    // Same steps as pointAt: row by runRows, in-row index, interval by lengths,
                    // then x.
                    val enteredIndex = bi - (boundRunBlock.last - (boundRunBlock.count - 1) )
                    val intervalSearchIndex = search(boundRunBlock.lengths, enteredIndex);
                    val x  = (enteredIndex + boundRunBlock.starts[intervalSearchIndex] + pc.offset)
                    val y = (boundRunBlock.start + pc.bounds.positionY) * fv + x;
                    into[bi] = y
                }
            }
        )
    }

    /**
     * Returns this or pc itself when the other is empty. Otherwise walks every y from the higher
     * top to the lower bottom, pairing rows that sit at the same y.
     */
    fun union(pc: PointRuns): PointRuns {
        if(this.isEmpty && pc.isEmpty) return EMPTY
        else if (pc.isEmpty) return this
        else if (this.isEmpty) return pc
        val y0 = this.bounds.positionY;
        val y1 = pc.bounds.positionY;
        val runBlocksY0 = this.bounds.positionY;
        val runBlocksY1 = pc.bounds.positionY;
        val yBoundMax1 = this.bounds.positionY + this.bounds.height - 1
        val yBoundMax2 = pc.bounds.positionY + pc.bounds.height - 1
        val yFrom = if(y0 >= y1) y1 else y0
        val yTo = if(yBoundMax1 > yBoundMax2) yBoundMax1 else yBoundMax2;
        val yMarks = IntInterval(yFrom, yTo);
        val commonMarkRow = yMarks;
        // Each entry holds the row index in this and in pc, null for an area without a row at that
        // y.
        val commonBlocksIndexes = ArrayList<Pair<Int?, Int?>>()

        var idx0: Int = 0;
        var idx1: Int = 0;
        for(y in commonMarkRow.start..commonMarkRow.end)
        {
            val runBlock0 = this.runs[idx0]
            val y0absolute = runBlock0.start + runBlocksY0
            val runBlock1 = pc.runs[idx1]
            val y1absolute = runBlock1.start + runBlocksY1

            // Rows ascend in y, so only each area's current block can sit at y; y values between
            // rows are skipped.
            val isEv = y == y0absolute || y == y1absolute
            if(!isEv) continue;
            // an index stays on the last row block once it is reached
            var idx0d = if(y == y0absolute && idx0 < this.runs.size - 1) idx0++ else if(y == y0absolute) idx0 else null
            var idx1d = if(y == y1absolute && idx1 < pc.runs.size - 1) idx1++ else if(y == y1absolute) idx1 else null

            if(idx0d == null && idx1d == null) continue;

            commonBlocksIndexes.add(idx0d to idx1d)
        }
        // A row present in only one area keeps its own intervals, expanded with that area's
        // offset.
        val allUnions = commonBlocksIndexes.map { (i0, i1) ->
            if(i0 == null || i1 == null)
                (if(i0 != null) this.runs[i0] else pc.runs[i1!!]).toIntervals((if(i0 != null) this else pc).offset).toMutableList()
            else {
            val r0 = this.runs[i0].toIntervals(offset).toList()
            val r1 = pc.runs[i1].toIntervals(pc.offset).toList()
            val unionsAll = ArrayList<IntInterval>(100)

            // merge both rows by interval start, joining the overlapping intervals
            var last = IntInterval.EMPTY;
            var r0i = 0
            var r1i = 0;
            // Takes the next interval by smaller start (pc's on ties), so intervals arrive in
            // start order and each can only join the running one held in last.
            while(r0i < r0.size || r1i < r1.size)
            {
                val x0 = if(r0i < r0.size) r0[r0i] else IntInterval.EMPTY
                val x1 = if(r1i < r1.size) r1[r1i] else IntInterval.EMPTY
                val xk1 = if(x0.isEmpty == false && x1.isEmpty == false) {
                    if (x0.start >= x1.start) {
                        r1i++;
                        x1
                    } else {
                        r0i++;
                        x0
                    }
                } else if(x0.isEmpty){
                    r1i++
                    x1
                } else {
                    r0i++
                    x0
                }
                // When union returns two intervals, the first is finished and stored, and the last
                // stays running.
                val xu = last.union(xk1)
                if ( xu.size > 1 ) {
                    unionsAll.add(xu[0])
                }
                last = xu[xu.size - 1]
            }
            // The running interval left after the loop is stored too.
            unionsAll.add(last)
            unionsAll
            }
        }

        // minX is the leftmost column across all result rows; subtracting it makes minX the new
        // offset and 0 the smallest stored start.
        var minX = Int.MAX_VALUE;
        for(unionBounds in allUnions)
        {
            for(xb in unionBounds)
            {
                if(xb.start < minX) minX = xb.start
            }
        }

        // accY is the y of the first row that has intervals; rows are stored relative to it, and
        // it becomes the new area's top.
        var accY: Int? = null
        var newRunBlocks = commonBlocksIndexes.indices.mapNotNull {
            val pair = commonBlocksIndexes[it]
            val absoluteY = (if(pair.first != null) this.runs[pair.first!!].start + y0 else pc.runs[pair.second!!].start + y1)
            val intervals = allUnions[it]
            if (intervals.count() <= 0) null else {
                if(accY == null) accY = absoluteY
                RunBlock(
                    absoluteY - accY!!,
                    intervals.map { mu -> IntInterval(mu.start - minX, mu.end - minX) }
                )
            }
        }
        // The RunBlock-array constructor recomputes count, runRows, each last and the bounds.
        return if(newRunBlocks.any()) PointRuns(Point2(minX, accY!!), newRunBlocks.toTypedArray()) else EMPTY
    }


    /**
     * Returns EMPTY when either area is empty or the bounding boxes do not overlap in x or y.
     */
    fun intersect(pc: PointRuns): PointRuns
    {
        if(pc.isEmpty || this.isEmpty) return EMPTY;
        if((this.bounds.positionX < pc.bounds.positionX && this.bounds.positionX + this.bounds.width - 1 < pc.bounds.positionX)
            ||
            (pc.bounds.positionX < this.bounds.positionX && pc.bounds.positionX + pc.bounds.width - 1 < this.bounds.positionX)
            ||
            this.bounds.positionY < pc.bounds.positionY && this.bounds.positionY + this.bounds.height - 1 < pc.bounds.positionY
            ||
            pc.bounds.positionY < this.bounds.positionY && pc.bounds.positionY + pc.bounds.height - 1 < this.bounds.positionY)
            return EMPTY;

        val intersectRunBlocks: ArrayList<RunBlock> = ArrayList(this.bounds.height + pc.bounds.height - 1);

        val thisYBlock = IntInterval(this@PointRuns.bounds.positionY, this@PointRuns.bounds.positionY + this@PointRuns.bounds.height - 1)
        val pcYBlock = IntInterval(pc.bounds.positionY, pc.bounds.positionY + pc.bounds.height - 1)
        // y range shared by both boxes; only rows in it can hold common points.
        val unionYBlock = thisYBlock.intersect(pcYBlock)
        val commonRowBlocks = ArrayList<Triple<Int, Int, Int>>()

        val translatedZeroYCommon = unionYBlock.start - this@PointRuns.bounds.positionY
        val pcTranslatedZeroYCommon = unionYBlock.start - pc.bounds.positionY

        // Finds, in each area, the first row at or below the shared top.
        var iter = search(this@PointRuns.rowOffsets, translatedZeroYCommon)
        var pcIter = search(pc.rowOffsets, pcTranslatedZeroYCommon)
        val YBlock = unionYBlock
        // сообственно ... тут достаточно простой случай - 2 итератора по rows следят за максимально приближенными строками друг к другу
        for(y in YBlock.start..YBlock.end)
        {
            // A triple is recorded when both areas have a row at this y; its third element is y
            // relative to the shared top. Each iterator moves only past a row it just matched.
            val flts = runs[iter].start - translatedZeroYCommon == (y - YBlock.start)
            && pc.runs[pcIter].start - pcTranslatedZeroYCommon == (y - YBlock.start)
            if(flts) {
                val pair = Triple(iter, pcIter, y - YBlock.start)
                commonRowBlocks.add(pair);
            }
            if(runs[iter].start - translatedZeroYCommon == (y - YBlock.start))
                iter++
            if(pc.runs[pcIter].start - pcTranslatedZeroYCommon == (y - YBlock.start))
                pcIter++
        }

        val allIntersections = ArrayList<List<IntInterval>>(commonRowBlocks.size)
        var minX = Int.MAX_VALUE;
        for(i in 0 until commonRowBlocks.size)
        {
            val rowBlocks = commonRowBlocks[i]
            val indexA = rowBlocks.first
            val indexB = rowBlocks.second
            val runBlockA = this@PointRuns.runs[indexA];
            val runBlockB = pc.runs[indexB];
            val rb1Points = runBlockA.toIntervals(this@PointRuns.offset);
            val rb2Points = runBlockB.toIntervals(pc.offset);
            val joined = ArrayList<IntInterval>(100);
            // Every pair of intervals is tested; both lists are ascending and disjoint, so the
            // intersections come out ascending, as RunBlock requires.
            for(ru1 in rb1Points)
            {
                for(ru2 in rb2Points)
                {
                    val intersectedI = ru1.intersect(ru2);
                    if(intersectedI.isEmpty == false) {
                        joined.add(intersectedI);
                    }
                }
            }
            for(xb in joined)
            {
                if(xb.start < minX) minX = xb.start
            }
            allIntersections.add(joined)
        }

        var accY: Int? = null
        for(i in 0 until commonRowBlocks.size)
        {
            // Rows whose intersection is empty are dropped; the first kept row fixes accY, the new
            // top.
            val commonRowFrom = this@PointRuns.runs[commonRowBlocks[i].first].start + this@PointRuns.bounds.positionY;
            val joined = allIntersections[i]
            if(joined.size > 0) {
                if(accY == null) accY = commonRowFrom
                val rb5 = RunBlock(
                    commonRowFrom - accY!!,
                    joined.map { IntInterval(it.start - minX, it.end - minX) }
                )
                intersectRunBlocks.add(rb5)
            }
        }

        if(intersectRunBlocks.size > 0)
            return PointRuns(Point2(minX, accY!!), intersectRunBlocks.toTypedArray())
        return EMPTY;
    }

    /**
     * Returns this itself when pc is empty or the boxes do not overlap, and EMPTY when this is
     * empty.
     */
    fun subtract(pc: PointRuns): PointRuns
    {
        if(pc.isEmpty) return this;
        if(this.isEmpty) {
            return EMPTY
        }
        val xab = IntInterval(this.bounds.positionX, this.bounds.positionX + this.bounds.width - 1)
        val yab = IntInterval(this.bounds.positionY, this.bounds.positionY + this.bounds.height - 1)
        val xbpcb = IntInterval(pc.bounds.positionX, pc.bounds.positionX + pc.bounds.width - 1)
        val ybpcb = IntInterval(pc.bounds.positionY, pc.bounds.positionY + pc.bounds.height - 1)
        val LRA = xab.intersect(xbpcb)
        val LRB = yab.intersect(ybpcb)
        val isBoundsContain = !LRA.isEmpty && !LRB.isEmpty;
        if(!isBoundsContain) return this@PointRuns
        var runBlocksY0 = this@PointRuns.bounds.positionY;
        var runBlocksY1 = pc.bounds.positionY;
        val commonRowsBlocks = ArrayList<Pair<Int, Int?>>()
        var iter = 0
        var pcIter = 0
        // Walks only this area's rows; pcIter moves past pc rows above each one, and the pc row at
        // the same y is paired, otherwise null.
        for(y in yab.start..yab.end)
        {
            if(y == this@PointRuns.runs[iter].start + runBlocksY0) {
                // skip the rows of pc above the current row
                while(pc.runs.size > pcIter && y > pc.runs[pcIter].start + runBlocksY1) pcIter++
                val pcIndex = if(pc.runs.size > pcIter && y == pc.runs[pcIter].start + runBlocksY1) pcIter++ else null
                commonRowsBlocks.add(iter to pcIndex)
                iter++
            }
        }
        val allSubs = commonRowsBlocks.map { (i0, i1) ->
            val rbs = runs[i0]
            // Rows without a pc row keep all their intervals.
            val rA = rbs.toIntervals(offset)
            if(i1 != null) {
                val rB = pc.runs[i1 ].toIntervals(pc.offset)
                val result = ArrayList<IntInterval>(100);
                // Position in rB, carried from one xa to the next within the row.
                var iB = 0;
                for(xa in rA)
                {
                    var xa1 = xa;
                    // intervals of rB lying fully before xa are not checked again for the next xa
                    var skipped = iB
                    // Each step compares the remaining piece xa1 with one xb; it ends when the
                    // piece is stored whole, stored cut, or found fully covered.
                    while(true)
                    {
                        if(iB >= rB.size)
                        {
                            result.add(xa1)
                            break;
                        }
                        val xb = rB[iB]
                        // Later xb start even further right, so the piece is final.
                        if(xa1.end < xb.start)
                        {
                            result.add(xa1)
                            break;
                        }
                        if(xb.end < xa1.start)
                        {
                            // xb lies wholly left of xa1; skipped counts it so the next xa need
                            // not revisit it.
                            skipped++
                        }
                        else if (xa1.start < xb.start && xb.start <= xa1.end && xa1.end <= xb.end) {
                            // xb cuts the tail of xa
                            result.add(xa1.difference(xb)[0]);
                            break;
                        }
                        else if (xb.start <= xa1.start && xa1.start <= xb.end && xb.end < xa1.end) {
                            // xb cuts the head of xa
                            xa1 = xa1.difference(xb)[0]
                        }
                        else if (xa1.start >= xb.start || xb.end >= xa1.end) {
                            // xa is covered by xb
                            break;
                        }
                        else {
                            // xb lies strictly inside xa1: the part before it is stored and the
                            // part after it is checked against the next xb. E.g. xa1 0..10 with xb
                            // 2..3 gets here, since neither edge branch matches.
                            val pr = xa1.difference(xb)
                            result.add(pr[0])
                            xa1 = pr[1];
                        }
                        iB++
                    }
                    // The next xa restarts at the first rB interval that was not wholly left of
                    // the previous xa.
                    iB = skipped
                }
                result
            } else {
                rA.toMutableList()
            }
        }
        // Rebuilt as in union: minX becomes the new offset and the first kept row's y the new top.
        var minX = Int.MAX_VALUE;
        for(unionBounds in allSubs)
        {
            for(xb in unionBounds)
            {
                if(xb.start < minX) minX = xb.start
            }
        }

        var accY: Int? = null
        var newRunBlocks = commonRowsBlocks.indices.mapNotNull {
            val pair = commonRowsBlocks[it]
            val absoluteY = this@PointRuns.runs[pair.first].start + runBlocksY0
            val intervals = allSubs[it]
            if (intervals.count() <= 0) null else {
                if(accY == null) accY = absoluteY;
                RunBlock(
                    absoluteY - accY!!,
                    intervals.map { mu -> IntInterval(mu.start - minX, mu.end - minX) }
                )
            }
        }
        return if(newRunBlocks.any())PointRuns(Point2(minX, accY!!), newRunBlocks.toTypedArray()) else EMPTY
    }

    /**
     * Two empty areas are equal whatever their bounds. Otherwise it compares count, bounds,
     * runRows and rowOffsets, then each row's count, last, starts and lengths.
     */
    fun contentEquals(pc: PointRuns):Boolean
    {
        if(this.isEmpty && this.isEmpty == pc.isEmpty) return true;
        if(this.count != pc.count) return false;
        if(this.bounds.positionX != pc.bounds.positionX || this.bounds.positionY != pc.bounds.positionY || this.bounds.width != pc.bounds.width || this.bounds.height != pc.bounds.height)
            return false;
        if(this.runRows.size != pc.runRows.size) return false;
        for(i in 0 until this.runRows.size) {
            if(this.runRows[i] != pc.runRows[i]) {
                return false;
            }
        }
        if(this.rowOffsets.size != pc.rowOffsets.size) return false;
        for(i in 0 until this.rowOffsets.size) {
            if(this.rowOffsets[i] != pc.rowOffsets[i]) {
                return false;
            }
        }
        if(this.runs.size != pc.runs.size) return false;
        for(i in 0 until this.runs.size) {
            val tr = this.runs[i]
            val oppr = pc.runs[i]
            if (tr.count != oppr.count) {
                return false;
            }
            if (tr.last != oppr.last) {
                return false;
            }
            if(tr.starts.size != oppr.starts.size) return false;
            for(j in 0 until minOf(tr.starts.size, oppr.starts.size))
            {
                if(tr.starts[j] != oppr.starts[j]){
                    return false;
                }
            }
            if(tr.lengths.size !=  oppr.lengths.size) return false;
            for(j in tr.lengths.indices)
            if(tr.lengths[j] != oppr.lengths[j]){
                return false;
            }
        }
        return true;
    }

    /**
     * The new area shares the RunBlock objects with this one; only offset and bounds change. minX
     * is the smallest starts[0], the leftmost stored column. Example: positionX 10, offset 7 (minX
     * 3), dx 2: new offset 9, bounds.positionX 12.
     */
    fun translate(dx: Int, dy: Int): PointRuns {
        // With no rows, it returns a 0x0 area at the moved position.
        if (runs.isEmpty()) return PointRuns(bounds.positionX + dx, bounds.positionY + dy, 0, 0)
        var minX = Int.MAX_VALUE
        runs.forEach {
            val l = it.starts[0]
            if(minX > l) minX = l;
        }
        val p2 = Point2(bounds.positionX + dx - minX, bounds.positionY + dy)
        return PointRuns(p2, runs)
    }



    /**
     * Empties this instance in place and moves its bounds to the origin.
     */
    fun clear() {
        runRows = IntArray(0)
        rowOffsets = IntArray(0);
        runs = emptyArray<RunBlock>();
        count = 0;
        bounds = AreaBounds(0, 0,  0, 0);
        offset = 0;
    }

    /**
     * hasNext reads owner.count on each call, and each next goes through pointAt.
     */
    private class PointIterator(owner: PointRuns) : Iterator<Point2>{
        var index = 0;
        val owner = owner;
        override fun hasNext(): Boolean {
            return index < owner.count
        }
        override fun next(): Point2 {
            return owner.pointAt(index++)!!;
        }
    }

}

/**
 * Storage form of a PointRuns area (see PointRuns.toData): per-row arrays, packed rows, offset,
 * bounds and point count.
 */
class AreaState(
    val lastElementInRowAbsoluteIndex: IntArray,
    val rowIndexesTable: IntArray,
    val rowsData: Array<PackedRow>,
    val offsetX: Int,
    val positionX: Int,
    val positionY: Int,
    val width: Int,
    val height: Int,
    val elementsCount: Int
)
