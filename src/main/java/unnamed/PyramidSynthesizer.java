/*
 * Fills a masked area of an image by multi-level patch synthesis and writes the result back into
 * the source buffer. synthesize picks a level count, aligns a crop window to it and places the
 * window over the mask's bounds, then crops source, mask and markup. InpaintProcessor builds the
 * per-level data from these inputs. reconstructImage then walks the levels in index order: it
 * carries a patch mapping from one level to the next, refines it with PatchMatchOptimizer sweeps
 * and blends patches into the masked pixels with refineAndMeasure, stopping a level early once the
 * error converges. The three helper objects and stats are instance fields that every call on the
 * same instance reuses.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;

public final class PyramidSynthesizer {
    /**
     * refineAndMeasure overwrites this one object and returns it each time, so a reference kept
     * from an earlier call sees later values.
     */
    @NonNull
    public SynthesisStats stats = new SynthesisStats();

    @NonNull
    public final LevelCalculator levelCounter = new LevelCalculator();

    /**
     * setInputs must come before any addMarkup call, and inpaint comes after both. Both pyramid
     * builders follow that order on this shared processor.
     */
    @NonNull
    public final InpaintProcessor pyramidBuilder = new InpaintProcessor();

    @NonNull
    public final PatchMatchOptimizer sweeper = new PatchMatchOptimizer();

    /**
     * This is the Kotlin default-argument bridge: when bit 8 of defaults is set, markup was
     * omitted and an empty array is used instead.
     */
    public static PixelBuffer synthesize$default(PyramidSynthesizer synthesizer, PixelBuffer source, PixelBuffer mask, SynthesisSettings settings, PixelBuffer[] markup, int defaults, Object marker) throws CloneNotSupportedException {
        return synthesizer.synthesize(source, mask, settings, (defaults & 8) != 0 ? new PixelBuffer[0] : markup);
    }

    /**
     * This is the same bridge for synthesizeWithDefaults, where bit 4 marks the omitted markup.
     */
    public static PixelBuffer synthesizeWithDefaults$default(PyramidSynthesizer synthesizer, PixelBuffer source, PixelBuffer mask, PixelBuffer[] markup, int defaults, Object marker) throws CloneNotSupportedException {
        return synthesizer.synthesizeWithDefaults(source, mask, (defaults & 4) != 0 ? new PixelBuffer[0] : markup);
    }

    @NonNull
    public final PixelBuffer synthesize(@NonNull PixelBuffer source, @NonNull PixelBuffer mask, @NonNull SynthesisSettings settings, @NonNull PixelBuffer[] markup) throws CloneNotSupportedException {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(mask, "mask");
        Intrinsics.checkNotNullParameter(settings, "settings");
        Intrinsics.checkNotNullParameter(markup, "markup");
        // Any markup layer that does not have exactly four components is reported through AppLog,
        // and the method returns null without touching source.
        if (!(markup.length == 0)) {
            // every markup layer must have four components
            for (PixelBuffer layer : markup) {
                if (layer.getComponents() != 4) {
                    AppLog.INSTANCE.reportInvalidInput();
                    return null;
                }
            }
        }
        PointRuns fullRegion = PointRuns.Companion.create(0, 0, source.getWidth(), source.getHeight());

        // The level count drives both the crop alignment in computeRegion and the number of levels
        // that inpaint builds.
        byte levelCount = this.levelCounter.computeLevelCount(source, mask, settings.getPatchSize());
        PointRuns region = computeRegion(source, mask, levelCount);
        InpaintResult pyramid;
        // When the aligned window is smaller than the image, every input is cropped with
        // resampleRegion into a new four-component buffer. Otherwise the whole image is used, with
        // the source passed through copy().
        if (!region.contentEquals(fullRegion)) {
            PixelBuffer croppedSource = resampleRegion(source, region);
            PixelBuffer croppedMask = resampleRegion(mask, region);
            ArrayList<PixelBuffer> croppedMarkup = new ArrayList<>(markup.length);
            for (PixelBuffer layer : markup) {
                croppedMarkup.add(resampleRegion(layer, region));
            }
            pyramid = buildPyramidFromList(croppedSource, croppedMask, croppedMarkup, levelCount, settings.getPatchSize());
        } else {
            pyramid = buildPyramidFromArray(source.copy(), mask, markup, levelCount, settings.getPatchSize());
        }

        // The buffer returned is the one from the last level processed, sized like the window, not
        // like the full source.
        PixelBuffer reconstructed = reconstructImage(pyramid, settings);
        PointRuns reconstructedRegion = PointRuns.Companion.create(0, 0, reconstructed.getWidth(), reconstructed.getHeight());
        ImageOps imageOps = ImageOps.INSTANCE;
        // Normalization runs over the full extent of the reconstructed buffer before it is pasted
        // back.
        imageOps.normalizeRegion(imageOps.wrap(reconstructed), reconstructedRegion);

        // Following the argument order used in resampleRegion, this writes the reconstructed
        // window into source at region. The caller's source buffer is therefore changed in place
        // and is also the return value.
        imageOps.copyRegion(source, region, reconstructed, reconstructedRegion);
        Log.e("test_", "====================================" + source.getWidth() + "   " + source.getHeight());
        return source;
    }

    @NonNull
    public final PixelBuffer synthesizeWithDefaults(@NonNull PixelBuffer source, @NonNull PixelBuffer mask, @NonNull PixelBuffer[] markup) throws CloneNotSupportedException {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(mask, "mask");
        Intrinsics.checkNotNullParameter(markup, "markup");
        return synthesize(source, mask, new SynthesisSettings(), markup);
    }

    /**
     * This does the same work as buildPyramidFromArray but takes the markup as a list, which is
     * the form produced by the cropping path.
     */
    public final InpaintResult buildPyramidFromList(PixelBuffer source, PixelBuffer mask, List<PixelBuffer> list, byte levels, byte patchSize) throws CloneNotSupportedException {
        this.pyramidBuilder.setInputs(source, mask);
        for (PixelBuffer layer : list) {
            this.pyramidBuilder.addMarkup(layer);
        }
        return this.pyramidBuilder.inpaint(levels, patchSize);
    }

    public final InpaintResult buildPyramidFromArray(PixelBuffer source, PixelBuffer mask, PixelBuffer[] markup, byte levels, byte patchSize) throws CloneNotSupportedException {
        this.pyramidBuilder.setInputs(source, mask);
        for (PixelBuffer layer : markup) {
            this.pyramidBuilder.addMarkup(layer);
        }
        return this.pyramidBuilder.inpaint(levels, patchSize);
    }

    @NonNull
    public final Pair<Integer, Integer> alignToLevel(int x, int y, byte levels) {
        int alignedX = x % 2 != 0 ? x - 1 : x;
        int alignedY = y % 2 != 0 ? y - 1 : y;
        while (!isDivisibleByPowerOfTwo(alignedX, levels)) {
            alignedX -= 2;
        }
        while (!isDivisibleByPowerOfTwo(alignedY, levels)) {
            alignedY -= 2;
        }
        return TuplesKt.to(Integer.valueOf(alignedX), Integer.valueOf(alignedY));
    }

    /**
     * This halves the value levels-1 times and fails as soon as one of the values checked is odd.
     * For example, 12 with levels=3 checks 12 and 6 and returns true. A levels value of 1 or less
     * always returns true.
     */
    public final boolean isDivisibleByPowerOfTwo(int value, byte levels) {
        int remaining = value;
        boolean divisible = true;
        int step = 0;
        while (step < levels - 1 && divisible) {
            if (remaining % 2 != 0) {
                divisible = false;
            }
            step++;
            remaining /= 2;
        }
        return divisible;
    }

    /**
     * Returns the smallest non-negative offsets with offsetX+width >= right and offsetY+height >=
     * bottom (right and bottom are exclusive), so the region covers the mask and, for a mask
     * reaching the image edge, ends at that edge. For example, right=800 and width=600 give
     * offsetX=200. The loops count one step at a time, so cost grows with the offset.
     */
    @NonNull
    public final Point2 findOffset(int width, int height, @NonNull PointRuns pointRuns) {
        Intrinsics.checkNotNullParameter(pointRuns, "align");

        int right = pointRuns.getBounds().getWidth() + pointRuns.getBounds().getPositionX();
        int bottom = pointRuns.getBounds().getHeight() + pointRuns.getBounds().getPositionY();
        int offsetY = 0;
        int offsetX = 0;
        while (true) {
            if (offsetX + width >= right) {
                while (true) {
                    if (offsetY + height >= bottom) {
                        return new Point2(offsetX, offsetY);
                    }
                    offsetY++;
                }
            }
            offsetX++;
        }
    }

    /**
     * The crop always gets four components and the size of the region's bounds, whatever the
     * input's component count. The region's pixels are copied to the crop's origin.
     */
    public final PixelBuffer resampleRegion(PixelBuffer pixelBuffer, PointRuns pointRuns) {
        double[] data = new double[pointRuns.getBounds().getWidth() * pointRuns.getBounds().getHeight() * 4];
        PixelBuffer cropped = new PixelBuffer(data, pointRuns.getBounds().getWidth(), pointRuns.getBounds().getHeight(), (byte) 4);
        PointRuns target = PointRuns.Companion.create(0, 0, pointRuns.getBounds().getWidth(), pointRuns.getBounds().getHeight());
        ImageOps.INSTANCE.copyRegion(cropped, target, pixelBuffer, pointRuns);
        return cropped;
    }

    /**
     * The window has the aligned image size and is shifted just enough to reach the mask's right
     * and bottom edges. For example, a 1001x755 source with 4 levels gives 1000x752. A mask
     * reaching x=1001 then gives offsetX=1, so the window spans 1 to 1001.
     */
    public final PointRuns computeRegion(PixelBuffer source, PixelBuffer mask, byte levels) {
        Pair<Integer, Integer> alignedSize = alignToLevel(source.getWidth(), source.getHeight(), levels);
        PointRuns maskRegion = ImageOps.INSTANCE.maskToRuns(mask);
        Point2 offset = findOffset(alignedSize.getFirst().intValue(), alignedSize.getSecond().intValue(), maskRegion);
        return PointRuns.Companion.create(offset.getX(), offset.getY(), alignedSize.getFirst().intValue(), alignedSize.getSecond().intValue());
    }

    /**
     * The first level always starts from a fresh mapping. Each later level first tries to filter
     * the previous mapping onto the new level's size, and if filter returns null it starts fresh
     * again.
     */
    public final PixelBuffer reconstructImage(InpaintResult result, SynthesisSettings settings) throws CloneNotSupportedException {
        byte patchSize = settings.getPatchSize();
        DistanceMetric distanceMetric = settings.getDistanceMetric();
        SearchParams search = settings.getSearchParams();
        double convergenceThreshold = settings.getConvergenceThreshold();
        int iterations = settings.getIterationCount();
        double step = settings.getAnnealing().getStep();
        double limit = settings.getAnnealing().getLimit();
        byte levelCount = result.getLevelCount();
        PixelBuffer pixel = null;
        ImageData2 mapping = null;
        for (int levelIndex = 0; levelIndex < levelCount; levelIndex++) {
            Log.e("test_", "levelIndex----> " + levelIndex + "   max :" + (result.getLevelCount() - 1));
            byte levelByte = (byte) levelIndex;

            pixel = result.getImage(levelByte);

            RangeMapping rangeMapping = result.getRangeMapping(levelByte);
            PointRuns pointRuns = result.getRegion(levelByte);
            PointRuns fullRegion = PointRuns.Companion.create(0, 0, pixel.getWidth(), pixel.getHeight());

            // carry the previous level's mapping up, or start a fresh one
            if (mapping == null || (mapping = ImageFilterProcessor.INSTANCE.filter(mapping, pixel, pixel, new ParallelConfig(search.getMinRanges(), search.getScale()), rangeMapping, distanceMetric, null)) == null) {
                mapping = new ImageData2(pixel.getWidth(), pixel.getHeight(), pixel.getWidth(), pixel.getHeight(), patchSize);
            }

            // The blend weight starts at the annealing start value and drops by step after each
            // iteration while it is above limit. This drop happens before the convergence check.
            double weight = settings.getAnnealing().getStart();
            for (int i = 0; i < iterations; i++) {

                // Only on the first iteration of level 0, and only when isExcludeRegionFirst is
                // set, is the search limited to the pixels outside the masked runs.
                PointRuns searchRegion = (levelIndex == 0 && i == 0 && settings.isExcludeRegionFirst()) ? fullRegion.subtract(pointRuns) : fullRegion;
                // Sweeps run on every iteration of level 0. Later levels skip them on their first
                // iteration and blend with the carried mapping. With isSkipLastLevel set, the last
                // level (unless it is level 0) never sweeps.
                boolean z = levelIndex == 0 || i > 0;
                if (z && settings.isSkipLastLevel() && levelIndex == result.getLevelCount() - 1 && levelIndex != 0) {
                    z = false;
                }
                if (z) {
                    // One general propagate is followed by five directed passes in the order
                    // forward, backward, forward, backward, forward.
                    this.sweeper.propagate(mapping, pixel, pixel, search, distanceMetric, rangeMapping, searchRegion);

                    PatchMatchOptimizer coarseToFineSweeper = this.sweeper;
                    SweepDirection sweepDirection = SweepDirection.Forward;
                    coarseToFineSweeper.propagateDirected(mapping, pixel, pixel, sweepDirection, search, distanceMetric, rangeMapping, searchRegion);
                    this.sweeper.propagateDirected(mapping, pixel, pixel, SweepDirection.Backward, search, distanceMetric, rangeMapping, searchRegion);
                    this.sweeper.propagateDirected(mapping, pixel, pixel, sweepDirection, search, distanceMetric, rangeMapping, searchRegion);
                    this.sweeper.propagateDirected(mapping, pixel, pixel, SweepDirection.Backward, search, distanceMetric, rangeMapping, searchRegion);
                    this.sweeper.propagateDirected(mapping, pixel, pixel, sweepDirection, search, distanceMetric, rangeMapping, searchRegion);
                }
                // Normalization works on a copy, so the unnormalized mapping is the one carried to
                // the next iteration and the next level.
                ImageData2 mappingCopy = mapping.copy();
                ImageFilterProcessor.INSTANCE.normalize(mappingCopy);

                SynthesisStats levelStats = refineAndMeasure(pixel, pointRuns, mappingCopy, weight, settings);

                if (weight > limit) {
                    weight -= step;
                }
                // Once the mean error falls below the threshold, the rest of this level's
                // iterations are skipped.
                if (levelStats.getMeanError() < convergenceThreshold) {
                    break;
                }
            }

            // The flag is true for every level except the last one.
            result.completeLevel(levelByte, levelIndex != result.getLevelCount() - 1);

        }
        // pixel is null only when the level count is 0, and then this check throws.
        Intrinsics.checkNotNull(pixel);
        return pixel;
    }

    /**
     * For each masked pixel, this collects the source colors that every covering patch maps onto
     * it, weights them, blends them through the transform and writes the blend back. It also
     * records the squared color change as error.
     */
    public final SynthesisStats refineAndMeasure(PixelBuffer pixelBuffer, PointRuns pointRuns, ImageData2 mapping, double weight, PatchParams patchParams) {
        byte patchSize = patchParams.getPatchSize();
        AudioTransform transform = patchParams.getTransform();
        double outlierThreshold = patchParams.getOutlierThreshold();
        int count = pointRuns.getCount();
        int[] indices = new int[count];
        pointRuns.fillIndexes(indices, pixelBuffer.getWidth(), false);
        // The radius is the half-width of the patch: a patchSize of 7 gives 3, so a patch covers
        // col-3 to col+3.
        int radius = (patchSize - 1) / 2;
        int width = pixelBuffer.getWidth();
        int mapWidth = mapping.getWidth();
        int mapHeight = mapping.getHeight();
        int sourceWidth = mapping.getStride();
        int sourceHeight = mapping.getRows();
        double[] mapData = mapping.getData();
        byte components = pixelBuffer.getComponents();
        // Each sample holds the pixel's components plus one weight slot: with 4 components that is
        // 5 doubles. The buffer fits at most patchSize² samples, one per patch position.
        int sampleStride = components + 1;
        double[] samples = new double[patchSize * patchSize * sampleStride];
        GridMath gridMath = GridMath.INSTANCE;
        // There is one distance weight per masked point, read by the same index n as the indices
        // array.
        double[] distanceWeights = gridMath.computeDistanceField(pointRuns, 1.5d, 1.3d);
        double[] blended = new double[components];
        double errorSum = 0.0d;
        double outlierErrorSum = 0.0d;
        int outlierCount = 0;
        for (int n = 0; n < count; n++) {
            int index = indices[n];
            int row = index / width;
            int col = index % width;

            // gather every source pixel that the overlapping patches map onto this pixel
            int sampleCount = 0;
            int y = row - radius;
            for (int dy = 0; dy < patchSize; dy++) {
                int x = col - radius;
                for (int dx = 0; dx < patchSize; dx++) {
                    if (x >= 0 && x < mapWidth && y >= 0 && y < mapHeight) {
                        // Each mapping entry is two doubles: a flat target index in mapWidth
                        // units, and a value that the sample weight below uses as an exponent.
                        int mapIndex = (y * mapWidth + x) * 2;
                        int target = (int) mapData[mapIndex];
                        // The patch whose top-left corner is at (x, y) sees this pixel at offset
                        // (dx, dy). The matching source pixel is therefore the target shifted back
                        // by dx - radius and dy - radius. For example, with radius 3 and dx=0, the
                        // source x is the target x + 3.
                        int sourceX = target % mapWidth - dx + radius;
                        int sourceY = target / mapWidth - dy + radius;
                        if (sourceX >= 0 && sourceX < sourceWidth && sourceY >= 0 && sourceY < sourceHeight) {
                            int pixelIndex = sourceY * width + sourceX;
                            for (int c = 0; c < components; c++) {
                                samples[sampleCount * sampleStride + c] = pixelBuffer.getPixels()[pixelIndex * components + c];
                            }
                            // the last slot of each sample holds its weight
                            samples[sampleCount * sampleStride + components] = Math.pow(0.3337397804916308, mapData[mapIndex + 1]) * distanceWeights[n];
                            sampleCount++;
                        }
                    }
                    x++;
                }
                y++;
            }

            // The transform reduces sampleCount weighted samples into blended, using the current
            // annealing weight.
            transform.transform(samples, 0, sampleCount, components, weight, blended, 0);

            int base = index * components;
            double diff0 = blended[0] - pixelBuffer.getPixels()[base];
            double diff1 = blended[1] - pixelBuffer.getPixels()[base + 1];
            double diff2 = blended[2] - pixelBuffer.getPixels()[base + 2];
            // The error uses only the first three components, so buffers with fewer than three
            // components cannot be measured here.
            double error = (diff0 * diff0 + diff1 * diff1 + diff2 * diff2) / 32668.1151d;
            errorSum += error;
            if (error > outlierThreshold) {
                outlierCount++;
                outlierErrorSum += error;
            }
            // The blend is written in place, so later masked pixels in the same pass read colors
            // that this pass has already updated.
            for (int c = 0; c < components; c++) {
                pixelBuffer.getPixels()[base + c] = blended[c];
            }
        }

        double total = count;
        // The mean error is errorSum divided by count twice. For example, a sum of 50 over 100
        // pixels gives 0.005. With no masked pixels the result is NaN, which never passes the
        // convergence test.
        stats.setMeanError(errorSum / total / total);
        stats.setOutlierCount(outlierCount);
        stats.setPixelCount(count);
        stats.setOutlierErrorSum(outlierErrorSum);
        return stats;
    }
}
