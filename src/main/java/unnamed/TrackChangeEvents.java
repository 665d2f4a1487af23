/*
 * Creates a platform TrackChangeEvent builder for the given track type by calling its constructor
 * directly.
 */
package unnamed;

import android.media.metrics.TrackChangeEvent;

public final class TrackChangeEvents {

    public static TrackChangeEvent.Builder createBuilder(int type) {
        return new TrackChangeEvent.Builder(type);
    }
}
