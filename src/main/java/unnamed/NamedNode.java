/*
 * A node with a name that accepts two lists of other nodes.
 */
package unnamed;

import java.util.List;

public interface NamedNode {
    String getName();

    void attachChildren(List<NamedNode> children, List<NamedNode> callback);
}
