/*
 * Converts a string to Unicode Normalization Form C, which merges combining sequences into
 * precomposed characters where such characters exist.
 */
package unnamed;

import java.text.Normalizer;

public final class UnicodeNormalizer {

    @NonNull2
    public static String normalizeNfc(@NonNull2 String string) {
        String normalized = Normalizer.normalize(string, Normalizer.Form.NFC);

        return normalized;
    }
}
