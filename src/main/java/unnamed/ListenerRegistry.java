/*
 * Collects listeners in an ArrayList in the order added, keeping duplicates. getListeners returns
 * that same list object, not a copy.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ListenerRegistry
        implements ms5
{
    public List<ls5> listeners = new ArrayList();

    @Override
    public void a(ls5 listener) {
        this.listeners.add(listener);
    }

    public List<ls5> getListeners() {
        return this.listeners;
    }
}
