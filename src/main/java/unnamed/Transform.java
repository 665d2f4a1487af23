package unnamed;

import org.threeten.bp.temporal.TemporalAccessor;

/**
 * Converts one temporal value into an R through its single method.
 */
public interface Transform<R> {
    R apply(TemporalAccessor input);
}
