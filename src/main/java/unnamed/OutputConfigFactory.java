/*
 * Creates a camera output configuration by passing the surface group id and surface size directly
 * to the platform constructor.
 */
package unnamed;

import android.hardware.camera2.params.OutputConfiguration;
import android.util.Size;

/**
 * Creates {@link OutputConfiguration} instances.
 */
public final class OutputConfigFactory {
    public static OutputConfiguration createOutputConfiguration(
            int surfaceGroupId,
            Size surfaceSize
    ) {
        return new OutputConfiguration(surfaceGroupId, surfaceSize);
    }

}
