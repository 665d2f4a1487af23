/*
 * Contract for two float mappings, primary and secondary, whose inputs and outputs are annotated
 * as lying in -100 to 100.
 */
package unnamed;

import androidx.annotation.FloatRange;

public interface FloatMapper {

    @FloatRange(from = -100.0, to = 100.0)
    float mapPrimary(@FloatRange(from = -100.0, to = 100.0) float value);

    @FloatRange(from = -100.0, to = 100.0)
    float mapSecondary(@FloatRange(from = -100.0, to = 100.0) float value);
}
