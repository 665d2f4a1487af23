/*
 * Functional interface that maps a possibly null Observable2 to a result of type R.
 */
package unnamed;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface ResultMapper<R> {

    R transform(@Nullable Observable2 isReady);
}
