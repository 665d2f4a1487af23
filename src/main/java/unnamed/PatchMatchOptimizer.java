/*
 * Computes a PatchMatch-style match field. For each position k on src's grid, an interleaved
 * double array keeps two values: at 2k, the index of the chosen match on dst's grid, and at 2k+1,
 * that match's patch distance. The default and in-region entry points supply the default
 * ColorDifferenceMode as metric and a mapping that pairs all of src with all of dst, then reach
 * one of two passes. The undirected pass seeds each position with a random candidate from its
 * mapped area. The directed pass improves stored matches by borrowing the neighbours' matches
 * moved one step, then by a shrinking random search. Both passes split the positions into
 * contiguous blocks, run them through ParallelRanges, and give each block its own random
 * generator.
 */
package unnamed;

import java.util.HashSet;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;

public final class PatchMatchOptimizer implements PatchMatchStrategy {

  /**
   * Runs the seeding pass over every mapped position, using the whole src rectangle as search
   * range so patches are limited only by the mapped keys.
   */
  @Override
  public void patchMatch(@NonNull2 ImageData2 imageData, @NonNull2 PixelBuffer src, @NonNull2 PixelBuffer dst, @NonNull2 SearchParams searchParams, @NonNull2 DistanceMetric distanceMetric, @NonNull2 RangeMapping ranges) throws CloneNotSupportedException {
    // The getClass calls serve as null checks: a null argument throws NullPointerException before
    // any work starts.
    imageData.getClass();
    src.getClass();
    dst.getClass();
    searchParams.getClass();
    distanceMetric.getClass();
    ranges.getClass();

    propagate(imageData, src, dst, searchParams, distanceMetric, ranges, PointRuns.Companion.create(0, 0, src.getWidth(), src.getHeight()));
  }

  /**
   * Does the same as patchMatch, but for the directed refinement pass.
   */
  @Override
  public void patchMatchDirected(@NonNull2 ImageData2 imageData, @NonNull2 PixelBuffer src, @NonNull2 PixelBuffer dst, @NonNull2 SweepDirection direction, @NonNull2 SearchParams searchParams, @NonNull2 DistanceMetric distanceMetric, @NonNull2 RangeMapping ranges) throws CloneNotSupportedException {
    imageData.getClass();
    src.getClass();
    dst.getClass();
    direction.getClass();
    searchParams.getClass();
    distanceMetric.getClass();
    ranges.getClass();

    propagateDirected(imageData, src, dst, direction, searchParams, distanceMetric, ranges, PointRuns.Companion.create(0, 0, src.getWidth(), src.getHeight()));
  }

  /**
   * Passes the default ColorDifferenceMode to patchMatchDirectedInRegion, which then builds the
   * full-rectangle mapping.
   */
  @Override
  public void patchMatchDirectedDefault(@NonNull2 ImageData2 imageData, @NonNull2 PixelBuffer src, @NonNull2 PixelBuffer dst, @NonNull2 SweepDirection direction, @NonNull2 SearchParams searchParams) throws CloneNotSupportedException {
    imageData.getClass();
    src.getClass();
    dst.getClass();
    direction.getClass();
    searchParams.getClass();

    patchMatchDirectedInRegion(imageData, src, dst, direction, searchParams, ColorDifferenceMode.getDefault());
  }

  @Override
  public void patchMatchDefault(@NonNull2 ImageData2 imageData, @NonNull2 PixelBuffer src, @NonNull2 PixelBuffer dst, @NonNull2 SearchParams searchParams) throws CloneNotSupportedException {
    imageData.getClass();
    src.getClass();
    dst.getClass();
    searchParams.getClass();

    patchMatchInRegion(imageData, src, dst, searchParams, ColorDifferenceMode.getDefault());
  }

  @Override
  public void propagateDirected(@NonNull2 ImageData2 imageData, @NonNull2 PixelBuffer src, @NonNull2 PixelBuffer dst, @NonNull2 SweepDirection direction, @NonNull2 SearchParams searchParams, @NonNull2 DistanceMetric distanceMetric, @NonNull2 RangeMapping ranges, @NonNull2 PointRuns searchRange) throws CloneNotSupportedException {
    imageData.getClass();
    src.getClass();
    dst.getClass();
    direction.getClass();
    searchParams.getClass();
    distanceMetric.getClass();
    ranges.getClass();
    searchRange.getClass();

    // A forward sweep looks at the left and upper neighbours and shifts by +1; a backward sweep
    // uses the right and lower neighbours and shifts by -1. seq holds those two (dx, dy) steps.
    int net = direction == SweepDirection.Forward ? 1 : -1;
    byte[][] seq = new byte[][]{new byte[]{(byte)net, (byte)0}, new byte[]{(byte)0, (byte)net}};
    double[] data = imageData.getBuffer();
    int numCols = imageData.getStride();
    byte w = searchParams.getPatchSize();
    int pixNum = w * w;
    double alpha = searchParams.getStartScale();
    double beta = searchParams.getDecay();
    int gamma = searchParams.getMaxStep();
    int attempts = searchParams.getMaxAttempts();
    int posWidth = src.getWidth();
    int dstWidth = dst.getWidth();
    // A backward sweep starts at the last entry and steps down. With 5 entries, i = 0 reads entry
    // 4 and i = 4 reads entry 0.
    Pair<Integer, Integer> startAndStep = this.computeStartAndStep(direction, ranges.size());
    int iStart = ((Number)startAndStep.component1()).intValue();
    int inc = ((Number)startAndStep.component2()).intValue();
    // Blocks are used only when there are more mapped entries than getMinRanges; otherwise a
    // single block covers everything. getScale must then be at least 1, because the size is
    // divided by it.
    boolean b = ranges.size() > searchParams.getMinRanges();
    int blocks;
    if (b) {
      blocks = searchParams.getScale();
    } else {
      blocks = 1;
    }

    // Each block gets clip entries, and the last block also takes the remainder. For example, 10
    // entries in 3 blocks give 0 to 2, 3 to 5 and 6 to 9.
    int clip = ranges.size() / blocks;
    PointRuns keys = ranges.getKeys();
    GridMath gridMath = GridMath.INSTANCE;
    // posIndices lists every mapped position in sweep order. regionPosIndices keeps only the
    // positions also inside searchRange, and their set limits which pixels may enter the patch
    // around a position.
    int[] posIndices = gridMath.getIndices(keys, posWidth, direction == SweepDirection.Forward);
    int[] regionPosIndices = gridMath.getIndices(keys.intersect(searchRange), posWidth, direction == SweepDirection.Forward);
    MaskBuilder maskBuilder = MaskBuilder.INSTANCE;
    // Each area built here has a set that positions k are looked up in and a set that match
    // candidates must belong to. The blocks work on the copied array.
    MappedAreasInfo[] areasFullData = MaskBuilder.build(ranges, posWidth, dstWidth, direction == SweepDirection.Forward);
    HashSet<Integer> allowedPosIndices = ArraysKt.toHashSet(regionPosIndices);
    MappedAreasInfo[] areasData = MaskBuilder.copyAreas(areasFullData);
    // All blocks write into the same data array, each only at the entries of its own positions.
    ParallelRanges.INSTANCE.forEachParallel(0, blocks,
        blockIndex -> propagateDirectedBlock(clip, blocks, posIndices, w, iStart, inc, posWidth, allowedPosIndices,
            areasData, data, seq, numCols, dstWidth, distanceMetric, src, dst, pixNum, gamma, alpha, beta, attempts,
            blockIndex));
  }

  @Override
  public void patchMatchInRegion(@NonNull2 ImageData2 imageData, @NonNull2 PixelBuffer src, @NonNull2 PixelBuffer dst, @NonNull2 SearchParams searchParams, @NonNull2 DistanceMetric distanceMetric) throws CloneNotSupportedException {
    imageData.getClass();
    src.getClass();
    dst.getClass();
    searchParams.getClass();
    distanceMetric.getClass();

    // The mapping pairs the full src rectangle with the full dst rectangle, so any dst index may
    // serve as a match.
    patchMatch(
        imageData,
        src,
        dst,
        searchParams,
        distanceMetric,
        new AreaMapBuilder().setAreas(
            PointRuns.Companion.create(0, 0, src.getWidth(), src.getHeight()),
            PointRuns.Companion.create(0, 0, dst.getWidth(), dst.getHeight())
        ).build()
    );
  }

  @Override

  public void propagate(@NonNull2 ImageData2 imageData, @NonNull2 PixelBuffer src, @NonNull2 PixelBuffer dst, @NonNull2 SearchParams searchParams, @NonNull2 DistanceMetric distanceMetric, @NonNull2 RangeMapping ranges, @NonNull2 PointRuns searchRange) throws CloneNotSupportedException {
    imageData.getClass();
    src.getClass();
    dst.getClass();
    searchParams.getClass();
    distanceMetric.getClass();
    ranges.getClass();
    searchRange.getClass();

    // This pass caps random draws with getLimit, while the directed pass uses getMaxAttempts.
    int attempts = searchParams.getLimit();
    double[] data = imageData.getBuffer();
    byte w = searchParams.getPatchSize();
    int pixNum = w * w;
    int posWidth = src.getWidth();
    int dstWidth = dst.getWidth();
    boolean b = ranges.size() > searchParams.getMinRanges();
    int blocks;
    if (b) {
      blocks = searchParams.getScale();
    } else {
      blocks = 1;
    }

    int clip = ranges.size() / blocks;
    PointRuns keys = ranges.getKeys();
    GridMath gridMath = GridMath.INSTANCE;
    // The undirected pass always orders indices as a forward sweep.
    int[] posIndices = gridMath.getIndices(keys, posWidth, true);
    int[] regionPosIndices = gridMath.getIndices(keys.intersect(searchRange), posWidth, true);
    MaskBuilder maskBuilder = MaskBuilder.INSTANCE;
    MappedAreasInfo[] areasFullData = MaskBuilder.build(ranges, posWidth, dstWidth, true);
    HashSet<Integer> allowedPosIndices = ArraysKt.toHashSet(regionPosIndices);
    MappedAreasInfo[] areasData = MaskBuilder.copyAreas(areasFullData);
    ParallelRanges.INSTANCE.forEachParallel(0, blocks,
        blockIndex -> propagateBlock(clip, blocks, ranges, pixNum, posIndices, posWidth, w, allowedPosIndices,
            areasData, attempts, dstWidth, distanceMetric, src, dst, data, blockIndex));
  }

  @Override
  public void patchMatchDirectedInRegion(@NonNull2 ImageData2 imageData, @NonNull2 PixelBuffer src, @NonNull2 PixelBuffer dst, @NonNull2 SweepDirection direction, @NonNull2 SearchParams searchParams, @NonNull2 DistanceMetric distanceMetric) throws CloneNotSupportedException {
    imageData.getClass();
    src.getClass();
    dst.getClass();
    direction.getClass();
    searchParams.getClass();
    distanceMetric.getClass();

    patchMatchDirected(
        imageData,
        src,
        dst,
        direction,
        searchParams,
        distanceMetric,
        new AreaMapBuilder().setAreas(
            PointRuns.Companion.create(0, 0, src.getWidth(), src.getHeight()),
            PointRuns.Companion.create(0, 0, dst.getWidth(), dst.getHeight())
        ).build()
    );
  }

  // Refines one block of the match field: tries the neighbours' shifted matches, then a shrinking random search.
  public static Unit propagateDirectedBlock(int clip, int blocks, int[] posIndices, byte w, int iStart, int inc,
      int posWidth, HashSet<Integer> allowedPosIndices, MappedAreasInfo[] areas, double[] data, byte[][] seq,
      int numCols, int dstWidth, DistanceMetric distanceMetric, PixelBuffer src, PixelBuffer dst, int pixNum,
      int gamma, double alpha, double beta, int attempts, int blockIndex) {
    // Each block owns a new RandomSource, so parallel blocks share no generator state.
    RandomSource randomSource = new RandomSource();
    int i = blockIndex * clip;
    int end = i + clip - 1;
    // The last block runs to the end of posIndices so that it covers the remainder left by the
    // integer division.
    if (blockIndex == blocks - 1) {
      end = posIndices.length - 1;
    }

    if (end > posIndices.length) {
      end = posIndices.length - 1;
    }

    int patchArea = w * w;
    int[] pSrc = new int[patchArea];
    int[] pDst = new int[patchArea];
    if (i <= end) {
      while (true) {
        // i counts steps within the block; iStart and inc turn it into a key index, which reverses
        // the order for backward sweeps.
        int k = posIndices[iStart + i * inc];
        // k is a row-major index on src's grid. With posWidth 100, k = 305 gives column 5, row 3.
        int posJ = k % posWidth;
        int posI = k / posWidth;
        KernelIndexer.INSTANCE.fillNeighborIndices(pSrc, posJ, posI, w, posWidth, allowedPosIndices);
        MappedAreasInfo areaFull = null;
        // The first area whose position set holds k decides both which neighbours count and which
        // candidates are allowed.
        for (MappedAreasInfo area : areas) {
          if (area.getDestAreaPointsIndexesSet().contains(k)) {
            areaFull = area;
            break;
          }
        }

        // The stored distance is the bound a new candidate must beat.
        int j = k * 2;
        int srcPos = (int) data[j];
        int offset = j + 1;
        double min = data[offset];
        int y = 0;
        int x = 0;
        int changed = 0;
        // Propagation step: a neighbour in the same area lends its match, moved one step in the
        // sweep direction. For a forward sweep, position (5, 3), whose left neighbour (4, 3)
        // matched (10, 7), tries (11, 7).
        for (byte[] p : seq) {
          int shiftedJ = posJ - p[0];
          int shifted = (posI - p[1]) * posWidth + shiftedJ;
          if (areaFull.getDestAreaPointsIndexesSet().contains(shifted)) {
            int shiftedSrc = (int) data[shifted * 2];
            y = shiftedSrc / dstWidth + p[1];
            x = shiftedSrc % dstWidth + p[0];
            int candidate = y * dstWidth + x;
            // A candidate is scored only if it lies in the area's allowed set. It replaces the
            // match only if its whole patch fits and its distance is lower.
            if (areaFull.getSrcAreaPointsIndexesSet().contains(candidate)) {
              boolean inBounds = KernelIndexer.INSTANCE.fillNeighborIndices(pDst, x, y, w, dstWidth, areaFull.getSrcAreaPointsIndexesSet());
              double dist = distanceMetric.distance(pSrc, pDst, min, src.getPixels(), dst.getPixels(), src, dst, pixNum);
              if (inBounds && dist < min) {
                changed = 1;
                min = dist;
                srcPos = candidate;
              }
            }
          }
        }

        // The search radius starts at the smaller side of the area's bounds, capped by getMaxStep.
        // Bounds of 40 by 25 with a max step of 16 give 16.
        AreaBounds bounds = areaFull.getSrcBound();
        int maxRadius = bounds.getWidth();
        int height = bounds.getHeight();
        if (height < maxRadius) {
          maxRadius = height;
        }

        if (maxRadius > gamma) {
          maxRadius = gamma;
        }

        // The search is centred on the best match after propagation and stays centred there while
        // the radius shrinks.
        int dstX = srcPos % dstWidth;
        int dstY = srcPos / dstWidth;
        int attemptCount = 0;
        // alpha only decides whether the search runs at all: below 1 it is skipped. Each pass sets
        // the radius to beta^n times maxRadius, and the first pass that drops below 1 still runs.
        // With maxRadius 16 and beta 0.5, the radii are 16, 8, 4, 2, 1 and 0.5. The loop ends once
        // that product falls below 1.
        double radius = alpha;
        while (radius >= 1.0) {
          radius = Math.pow(beta, attemptCount) * maxRadius;
          int attempt = 0;
          boolean newInBounds;
          // Draws up to attempts points, uniformly in the square of half-width radius around the
          // centre and truncated toward zero. The fit test runs after each draw and stops the loop
          // at the first fitting patch.
          for (newInBounds = false; !newInBounds && attempt < attempts;
              newInBounds = KernelIndexer.INSTANCE.fillNeighborIndices(pDst, x, y, w, dstWidth, areaFull.getSrcAreaPointsIndexesSet())) {
            attempt++;
            x = (int) (dstX + (randomSource.nextDouble() * 2.0 - 1.0) * radius);
            y = (int) (dstY + (randomSource.nextDouble() * 2.0 - 1.0) * radius);
          }

          // If no draw fitted, newInBounds stays false and this score is ignored.
          double dist = distanceMetric.distance(pSrc, pDst, min, src.getPixels(), dst.getPixels(), src, dst, pixNum);
          if (newInBounds && dist < min) {
            srcPos = y * dstWidth + x;
            changed = 1;
            min = dist;
          }

          attemptCount++;
        }

        // data is written only when a better match was found, so unchanged entries keep their
        // stored distance.
        if (changed != 0) {
          data[j] = srcPos;
          data[offset] = min;
        }

        if (i == end) {
          break;
        }

        i++;
      }
    }

    return Unit.INSTANCE;
  }

  // Seeds one block of the match field with random candidates from the matching source area.
  public static Unit propagateBlock(int clip, int blocks, RangeMapping ranges, int pixNum, int[] posIndices,
      int posWidth, byte w, HashSet<Integer> allowedPosIndices, MappedAreasInfo[] areas, int attempts, int dstWidth,
      DistanceMetric distanceMetric, PixelBuffer src, PixelBuffer dst, double[] data, int blockIndex) {
    // A new generator per block, as in the directed pass.
    RandomSource randomSource = new RandomSource();
    int i = blockIndex * clip;
    int end = i + clip - 1;
    if (blockIndex == blocks - 1) {
      end = ranges.size() - 1;
    }

    int last = end > ranges.size() ? ranges.size() - 1 : end;
    int[] pSrc = new int[pixNum];
    int[] pDst = new int[pixNum];
    if (i <= last) {
      int srcPos = 0;
      blockLoop:
      while (true) {
        int k = posIndices[i];
        int posJ = k % posWidth;
        int posI = k / posWidth;
        KernelIndexer.INSTANCE.fillNeighborIndices(pSrc, posJ, posI, w, posWidth, allowedPosIndices);
        int index = k * 2;
        int length = areas.length;
        int areaIndex = 0;
        // Scans for the first area whose position set holds k. A position that is in no area
        // throws NoSuchElementException.
        while (true) {
          if (areaIndex >= length) {
            throw new java.util.NoSuchElementException("Array contains no element matching the predicate.");
          }

          MappedAreasInfo areaFull = areas[areaIndex];
          if (areaFull.getDestAreaPointsIndexesSet().contains(k)) {
            int candidates = areaFull.getSrcAreaPointsIndexes().length;
            boolean inBounds = false;
            int attempt = 0;
            // Draws random members of the area's candidate list until one's patch fits, at most
            // attempts times and never more often than there are candidates.
            while (!inBounds && attempt < attempts && attempt < candidates) {
              srcPos = areaFull.getSrcAreaPointsIndexes()[randomSource.nextInt(candidates)];
              int dstX = srcPos % dstWidth;
              int dstY = srcPos / dstWidth;
              inBounds = KernelIndexer.INSTANCE.fillNeighborIndices(pDst, dstX, dstY, w, dstWidth, areaFull.getSrcAreaPointsIndexesSet());
              attempt++;
            }

            // Double.MAX_VALUE is passed as the bound because there is no earlier match to beat.
            // The drawn index and its distance become this position's entry.
            double min = distanceMetric.distance(pSrc, pDst, Double.MAX_VALUE, src.getPixels(), dst.getPixels(), src, dst, pixNum);
            data[index] = srcPos;
            index++;
            data[index] = min;
            // Leaves the area scan and moves on to the next position; after the last position the
            // whole block ends.
            if (i != last) {
              i++;
              break;
            }

            break blockLoop;
          }

          areaIndex++;
        }
      }
    }

    return Unit.INSTANCE;
  }

  /**
   * Returns (0, 1) for a forward sweep and (size - 1, -1) otherwise. For example, 5 entries give
   * (4, -1).
   */
  public final Pair<Integer, Integer> computeStartAndStep(SweepDirection direction, int footprintSize) {
    int start, inc;
    if (direction == SweepDirection.Forward) {
      start = 0;
      inc = 1;
    } else {
      start = footprintSize - 1;
      inc = -1;
    }

    return TuplesKt.to(start, inc);
  }
}
