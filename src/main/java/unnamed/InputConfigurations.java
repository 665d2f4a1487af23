/*
 * Builds a camera2 InputConfiguration from a collection of stream entries and an image format.
 */
package unnamed;

import android.hardware.camera2.params.InputConfiguration;

import java.util.Collection;

public final class InputConfigurations {
   public static InputConfiguration create(Collection configurations, int format) {
      return new InputConfiguration(configurations, format);
   }
}
