/*
 * Stores a flat array of x,y deltas and adds them, scaled by a weight, into a target array with
 * the same layout. DenseMatrix keeps every value; SparseBlockMatrix keeps only runs of points, as
 * (start point, point count) pairs with their values packed back to back. Compressor.compress
 * builds whichever form takes fewer bytes, using the ranges from PolylineRangesKt.toSegmentRanges.
 */
package unnamed;

import kotlin.collections.ArraysKt;

public interface WeightedDeltaMatrix {

    @NonNull
    Compressor COMPRESSOR = Compressor.INSTANCE;
    
    /**
     * Implementations add into target in place; target must be long enough for every index the
     * stored deltas address.
     */
    void addWeightedDelta(@NonNull float[] target, float influence);
    
    final class SparseBlockMatrix implements WeightedDeltaMatrix {
        // Pairs of (start point, point count)
        @NonNull
        public final int[] blockIndices;
        
        @NonNull
        public final float[] blockValues;
        
        public SparseBlockMatrix(@NonNull int[] indices, @NonNull float[] values) {
            this.blockIndices = indices;
            this.blockValues = values;
        }
        
        @Override
        public void addWeightedDelta(@NonNull float[] target, float weight) {
            // dataIndex runs across all blocks without resetting, since compress packed their
            // values with no gaps.
            int dataIndex = 0;
            
            for (int rangeIndex = 0; rangeIndex < blockIndices.length; rangeIndex += 2) {
                // Point indices are doubled into float indices: pair (3, 2) updates target[6]
                // through target[9] from the next four stored values.
                int rangeStart = blockIndices[rangeIndex] * 2;
                int rangeEnd = rangeStart + (blockIndices[rangeIndex + 1] * 2);
                
                int pos = rangeStart;
                while (pos < rangeEnd) {
                    target[pos] += blockValues[dataIndex++] * weight;
                    target[pos + 1] += blockValues[dataIndex++] * weight;
                    pos += 2;
                }
            }
        }
    }
    
    final class DenseMatrix implements WeightedDeltaMatrix {
        @NonNull
        public final float[] values;
        
        public DenseMatrix(@NonNull float[] data) {
            this.values = data;
        }
        
        @Override
        public void addWeightedDelta(@NonNull float[] target, float weight) {
            // The loop follows target's length, so target's length is taken as even and values
            // must be at least as long.
            for (int i = 0; i < target.length; i += 2) {
                target[i] += values[i] * weight;
                target[i + 1] += values[i + 1] * weight;
            }
        }
    }
    
    final class Compressor {
        @NonNull
        public static final Compressor INSTANCE = new Compressor();
        
        @NonNull
        public final WeightedDeltaMatrix compress(@NonNull float[] data) {
            int[] ranges = PolylineRangesKt.toSegmentRanges(data);
            
            // Summing the counts, every second entry of ranges, gives how many points the sparse
            // form keeps.
            int pointCount = 0;
            for (int i = 0; i < ranges.length; i += 2) {
                pointCount += ranges[i + 1];
            }
            
            // Only store the ranges separately when that takes fewer bytes than the full array
            long sparseSize = 4L * ranges.length + 8L * pointCount;
            long denseSize = data.length * 4L;
            
            // 4 bytes per int in ranges plus 8 per point against 4 per dense float: 100 values
            // with one 10-point range give 8 + 80 = 88 bytes against 400, so the sparse form is
            // chosen; a tie keeps the dense form.
            boolean useSparse = sparseSize < denseSize;
            if (!useSparse) {
                return new DenseMatrix(data);
            }
            
            float[] compressed = new float[pointCount * 2];
            int writePos = 0;
            
            for (int i = 0; i < ranges.length; i += 2) {
                int startPoint = ranges[i];
                int pointSize = ranges[i + 1];
                
                int sourceStart = startPoint * 2;
                int sourceEnd = sourceStart + (pointSize * 2);
                
                // Each range's points are copied back to back in range order, which is the order
                // SparseBlockMatrix walks them when adding.
                ArraysKt.copyInto(data, compressed, writePos, sourceStart, sourceEnd);
                writePos += pointSize * 2;
            }
            
            return new SparseBlockMatrix(ranges, compressed);
        }
    }
}
