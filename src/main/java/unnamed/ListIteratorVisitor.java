/*
 * Callback given a ListIterator over NamedNode values.
 */
package unnamed;

import java.util.ListIterator;

public interface ListIteratorVisitor {
    void visit(ListIterator<NamedNode> iterator);
}
