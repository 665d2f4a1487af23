/*
 * Merges names from several catalogs into one Tokenizer, dropping duplicates and adding the names
 * in sorted order. Returns null for a null list or when no names are found.
 */
package unnamed;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public final class TagMerger {

    public static Tokenizer mergeTags(List<StringCatalog> catalogs) {
        Set<String> set = new TreeSet<>();
        Tokenizer.Builder builder = Tokenizer.newBuilder();
        if (catalogs != null) {
            for (StringCatalog catalog : catalogs) {
                // Null catalogs and catalogs without names are skipped.
                if (catalog != null && catalog.getNames() != null) {
                    set.addAll(catalog.getNames());
                }
            }

            if (set.size() > 0) {
                for (String name : set) {
                    builder.add(name);
                }
                return builder.build();
            } else {
                return null;
            }
        }
        return null;
    }
}
