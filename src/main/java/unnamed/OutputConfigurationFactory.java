/*
 * Wraps the camera2 OutputConfiguration constructor that takes a surface size and a target class.
 */
package unnamed;

import android.hardware.camera2.params.OutputConfiguration;
import android.util.Size;

public final class OutputConfigurationFactory {
    public static OutputConfiguration create(Size sz, Class klass) {
        return new OutputConfiguration(sz, klass);
    }
}
