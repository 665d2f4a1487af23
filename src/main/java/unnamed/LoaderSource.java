/*
 * Supplies a Loader for T on request, and may return null.
 */
package unnamed;

import org.jetbrains.annotations.Nullable;

public interface LoaderSource<T> {
    @Nullable
    Loader<T> createLoader();
}
