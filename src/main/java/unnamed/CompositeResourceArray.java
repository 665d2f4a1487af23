/*
 * Keeps a fixed number of slots whose entries are swapped atomically until the array is disposed.
 * After disposal every slot holds s5i.CANCELLED, and any entry offered later is cancelled at once.
 * setResource cancels the entry it displaces, replaceResource returns it to the caller, and
 * dispose cancels every live entry.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class CompositeResourceArray extends AtomicReferenceArray<o5i> implements e85 {
    public static final long SERIAL_VERSION_ID = 2746389416410565408L;

    public CompositeResourceArray(int length) {
        super(length);
    }

    public boolean setResource(int index, o5i resource) {
        o5i o;
        // The compare-and-set is retried until no other thread changed the slot in between. A
        // CANCELLED slot ends the loop without storing anything and cancels the offered resource
        // instead.
        do {
            o = get(index);
            if (o == s5i.CANCELLED) {
                if (resource != null) {
                    resource.cancel();
                }
                return false;
            }
        } while (!compareAndSet(index, o, resource));
        if (o != null) {
            o.cancel();
            return true;
        }
        return true;
    }

    @Override
    public void dispose() {
        // Only slot 0 is checked as the disposed marker, so isDisposed turns true once dispose has
        // passed slot 0.
        if (get(0) != s5i.CANCELLED) {
            int l = length();
            for (int i = 0; i < l; i++) {
                o5i current = get(i);
                s5i subscriptionHelper = s5i.CANCELLED;
                // getAndSet makes each old entry get cancelled once, even when two threads dispose
                // at the same time.
                if (current != subscriptionHelper && (current = getAndSet(i, subscriptionHelper)) != subscriptionHelper && current != null) {
                    current.cancel();
                }
            }
        }
    }

    @Override
    public boolean isDisposed() {
        return get(0) == s5i.CANCELLED;
    }

    public o5i replaceResource(int index, o5i resource) {
        o5i o;
        do {
            o = get(index);
            if (o == s5i.CANCELLED) {
                if (resource != null) {
                    resource.cancel();
                }
                return null;
            }
        } while (!compareAndSet(index, o, resource));
        return o;
    }
}
