/*
 * Holds one match between a query index and a train index, with an optional image index and a
 * float distance, where a smaller distance means a closer match.
 */
package unnamed;

public class DistanceMatch {
    public float distance;
    public int imgIdx;
    public int queryIdx;
    public int trainIdx;

    /**
     * The default match has both indices at -1 and distance Float.MAX_VALUE, so any match with a
     * finite distance is closer than it.
     */
    public DistanceMatch() {
        this(-1, -1, Float.MAX_VALUE);
    }

    public DistanceMatch(int queryIdx, int trainIdx, float distance) {
        this.queryIdx = queryIdx;
        this.trainIdx = trainIdx;
        // The three-argument form leaves imgIdx at -1, the same unset value that the no-argument
        // constructor uses.
        this.imgIdx = -1;
        this.distance = distance;
    }

    public DistanceMatch(int queryIdx, int trainIdx, int imgIdx, float distance) {
        this.queryIdx = queryIdx;
        this.trainIdx = trainIdx;
        this.imgIdx = imgIdx;
        this.distance = distance;
    }

    /**
     * The comparison is strict, so two matches at 0.5 are not closer than each other. A NaN
     * distance on either side makes it false.
     */
    public boolean isCloserThan(DistanceMatch match) {
        return this.distance < match.distance;
    }

    @Override
    public String toString() {
        return "DMatch [queryIdx=" + this.queryIdx + ", trainIdx=" + this.trainIdx + ", imgIdx=" + this.imgIdx + ", distance=" + this.distance + "]";
    }
}
