/*
 * Converts a string to a Uri2 through UriPathSegments.parse with fixed arguments; the options go
 * unused.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public final class StringParser implements Converter2<String, Uri2> {
    @NotNull
    @Override
    public Uri2 convert(@NotNull String value, @NotNull Options parseOptions) {
        return UriPathSegments.parse(value, null, 1, null);
    }
}
