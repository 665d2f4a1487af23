/*
 * Builds a camera2 SessionConfiguration by passing the session type and output list straight to
 * its constructor.
 */
package unnamed;

import android.hardware.camera2.params.SessionConfiguration;

import java.util.List;

public final class CameraSessions {
    public static SessionConfiguration createSessionConfiguration(int sessionType, List outputConfigs) {
        return new SessionConfiguration(sessionType, outputConfigs);
    }
}
