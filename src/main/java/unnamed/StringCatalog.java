/*
 * Contract that returns a String array for a given string and exposes a set of names.
 */
package unnamed;

import java.util.Set;

public interface StringCatalog {
    String[] findAliases(String str);

    Set<String> getNames();
}
