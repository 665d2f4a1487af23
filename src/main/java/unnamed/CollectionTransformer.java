/*
 * Turns a collection of NamedRange values into a list.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

public interface CollectionTransformer {
    List<NamedRange> transform(Collection<NamedRange> ranges);
}
