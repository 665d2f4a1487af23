package unnamed;

import org.threeten.bp.temporal.Temporal;

/**
 * A functional interface that is used to alter a {@link Temporal}
 */
public interface Transformer3 {

    /**
     * Adjusts the specified temporal object using the logic
     * encapsulated in the transformer.
     *
     * @param temporal  the target object to be adjusted
     * @return the adjusted object
     */
    Temporal transform(Temporal temporal);

}
