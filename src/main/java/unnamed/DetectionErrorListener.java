package unnamed;

import android.graphics.Point;
import android.util.Size;

public interface DetectionErrorListener {
    /**
     * Receives the failure along with the point and size it concerns.
     */
    void onDetectionError(@fgc Throwable error, @gfc Point location, @gfc Size size);
}
