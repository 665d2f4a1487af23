/*
 * Keeps a set by open addressing with linear probing over a power-of-two table, indexed by the
 * spread hash masked to the table size. Adds double the table once size reaches the threshold;
 * removals shift later entries back instead of leaving markers, so a lookup can stop at the first
 * empty slot.
 */
package unnamed;

public final class ProbingHashSet<T> {

    public static final int goldenRatio = 0x9e3779b9;
    public T[] table;
    public int size;
    public final float loadFactor;
    public int mask;
    public int threshold;

    public static int spread(int x) {
        // Multiplying scatters the hash and the xor folds the high 16 bits down, so the mask also
        // sees them.
        x *= goldenRatio;
        return x ^ (x >>> 16);
    }

    
    @SuppressWarnings("unchecked")
    public boolean add(T key) {
        T[] tab = table;
        int m = mask;
        // A null key fails on hashCode; an equal key already present returns false and changes
        // nothing.
        for (int i = spread(key.hashCode()) & m; ; i = (i + 1) & m) {
            T k = tab[i];
            if (k == null) {
                tab[i] = key;
                // With the defaults, 16 slots and 0.75 give threshold 12, so the twelfth add
                // doubles to 32 slots with threshold 24.
                if (++size >= threshold) resize();
                return true;
            }
            if (k.equals(key)) return false;
        }
    }

    public Object[] getTable() {
        return table;
    }

 
    @SuppressWarnings("unchecked")
    public void resize() {
        T[] oldTable = table;
        int oldCapacity = oldTable.length;
        int newCapacity = oldCapacity << 1;
        int newMask = newCapacity - 1;
        Object[] newTable = new Object[newCapacity];

        // Scans the old table downward, skipping empty slots, until exactly size entries have been
        // reinserted.
        for (int i = size; i-- > 0; ) {
            while (oldTable[--oldCapacity] == null) ;
            int j = spread(oldTable[oldCapacity].hashCode()) & newMask;
            if (newTable[j] != null) {
                for (; newTable[j] != null; j = (j + 1) & newMask) ;
            }
            newTable[j] = oldTable[oldCapacity];
        }

        mask = newMask;
        threshold = (int) (newCapacity * loadFactor);
        table = (T[]) newTable;
    }

    
    @SuppressWarnings("unchecked")
    public boolean remove(T keyObj) {
        T[] tab = table;
        int m = mask;
        for (int i = spread(keyObj.hashCode()) & m; ; i = (i + 1) & m) {
            T k = tab[i];
            if (k == null) {
                return false;
            }
            if (k.equals(keyObj)) {
                return backShift(i, tab, m);
            }
        }
    }

    // Clears the slot at delPos and moves later entries of the probe run back into the gap.
    public boolean backShift(int delPos, T[] keys, int mask) {
        // Size drops first since the match is already found; the loop only repairs the probe run.
        size--;
        for (; ; ) {
            int next = delPos + 1;
            for (; ; ) {
                next &= mask;
                T cur = keys[next];
                if (cur == null) {
                    keys[delPos] = null;
                    return true;
                }
                int curPos = spread(cur.hashCode()) & mask;
                // Moves cur back unless its home slot lies cyclically in (delPos, next]; with mask
                // 7 and delPos 3, an entry at 4 with home 4 stays, one at 5 with home 3 moves.
                if (delPos <= next ? (delPos >= curPos || curPos > next) : (delPos >= curPos && curPos > next)) {
                    keys[delPos] = cur;
                    delPos = next;
                    break;
                }
                next++;
            }
        }
    }

    public int getSize() {
        return size;
    }

    public ProbingHashSet(int capacity, float loadFactor) {
        this.loadFactor = loadFactor;
        int nextPow2 = PowerOfTwoUtils.nextPowerOfTwo(capacity);
        this.mask = nextPow2 - 1;
        this.threshold = (int)(loadFactor * nextPow2);
        //noinspection unchecked
        this.table = (T[]) new Object[nextPow2];
    }

    public ProbingHashSet(int capacity) {
        this(capacity, 0.75f);
    }

    public ProbingHashSet() {
        this(16, 0.75f);
    }

}
