/*
 * Every method takes the field (ImageData2), a source and a destination PixelBuffer and
 * SearchParams, and every one can throw CloneNotSupportedException. The forms differ in what else
 * the caller passes: a DistanceMetric and a RangeMapping, a SweepDirection for the directed forms,
 * or a PointRuns search range for the two propagate methods. The Default forms take neither metric
 * nor ranges, and the InRegion forms take a metric but no ranges.
 */
package unnamed;

/**
 * A patch-match search over a nearest-neighbour field (ImageData2): random seeding (propagate),
 * directed sweeps (propagateDirected), and the whole-image forms of both.
 */
public interface PatchMatchStrategy {
    /**
     * The undirected form in which the caller gives both the distance metric and the range
     * mapping.
     */
    void patchMatch(ImageData2 imageData, PixelBuffer src, PixelBuffer dst, SearchParams searchParams, DistanceMetric distanceMetric, RangeMapping ranges) throws CloneNotSupportedException;

    /**
     * Like patchMatch, with the sweep direction added.
     */
    void patchMatchDirected(ImageData2 imageData, PixelBuffer src, PixelBuffer dst, SweepDirection direction, SearchParams searchParams, DistanceMetric distanceMetric, RangeMapping ranges) throws CloneNotSupportedException;

    void patchMatchDirectedDefault(ImageData2 imageData, PixelBuffer src, PixelBuffer dst, SweepDirection direction, SearchParams searchParams) throws CloneNotSupportedException;

    void patchMatchDefault(ImageData2 imageData, PixelBuffer src, PixelBuffer dst, SearchParams searchParams) throws CloneNotSupportedException;

    /**
     * Works only within the given searchRange runs, unlike the whole-image patchMatchDirected.
     */
    void propagateDirected(ImageData2 imageData, PixelBuffer src, PixelBuffer dst, SweepDirection direction, SearchParams searchParams, DistanceMetric distanceMetric, RangeMapping ranges, PointRuns searchRange) throws CloneNotSupportedException;

    void patchMatchInRegion(ImageData2 imageData, PixelBuffer src, PixelBuffer dst, SearchParams searchParams, DistanceMetric distanceMetric) throws CloneNotSupportedException;

    /**
     * The undirected counterpart of propagateDirected, limited to searchRange in the same way.
     */
    void propagate(ImageData2 imageData, PixelBuffer src, PixelBuffer dst, SearchParams searchParams, DistanceMetric distanceMetric, RangeMapping ranges, PointRuns searchRange) throws CloneNotSupportedException;

    void patchMatchDirectedInRegion(ImageData2 imageData, PixelBuffer src, PixelBuffer dst, SweepDirection direction, SearchParams searchParams, DistanceMetric distanceMetric) throws CloneNotSupportedException;
}
