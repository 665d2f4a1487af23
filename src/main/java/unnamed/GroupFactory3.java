// The parameter table of group 3 (real and display ranges per parameter id) is not in the tree.
package unnamed;

import java.util.Collections;
import java.util.List;

/** Group 3 of GroupParameterRegistry: no entries, so its ids have no info and are skipped. */
public final class GroupFactory3 implements ItemFactory {
    @Override
    public List<FilterParameterInfo> create() {
        return Collections.emptyList();
    }
}
