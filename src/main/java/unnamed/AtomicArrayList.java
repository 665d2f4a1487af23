/*
 * Wraps an ArrayList and mirrors its element count in the inherited AtomicInteger value. size()
 * and isEmpty() read that counter with get(), while every other query goes straight to the backing
 * list. Each structural change first mutates the list and then writes the new size with lazySet.
 * This covers add, addAll, remove, removeAll, retainAll, clear, and inserts or removals made
 * through the iterators or sub-list views. The list itself has no locking; only the count sits in
 * an atomic field, and equals and hashCode follow the list's contents.
 */
package unnamed;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;
import java.util.concurrent.atomic.AtomicInteger;
import org.jetbrains.annotations.Nullable;

public
final class AtomicArrayList<T> extends AtomicInteger implements List<T>, RandomAccess {
    public static final long SERIAL_ID = 3972397474470203923L;
    /**
     * Changes made on this field directly do not touch the counter, so size() and isEmpty() keep
     * reporting the previous count until the next mutation made through this class.
     */
    public final ArrayList<T> list;

    public AtomicArrayList() {
        this.list = new ArrayList<T>();
    }

    /**
     * The argument is only the backing list's initial capacity; the counter still starts at zero,
     * as for any new AtomicInteger.
     */
    public AtomicArrayList(int i) {
        this.list = new ArrayList<T>(i);
    }

    public void add(int i, T t) {
        this.list.add(i, t);
        // Runs after the insert, so an out-of-range index throws from the list and leaves the
        // counter unchanged. Example: inserting into a 2-element list writes 3, which size() then
        // returns.
        lazySet(this.list.size());
    }

    public boolean add(T t) {
        boolean added = this.list.add(t);
        lazySet(this.list.size());
        return added;
    }


    @Override // java.util.List
    public boolean addAll(int i, @Nullable Collection<? extends T> collection) {
        boolean changed = this.list.addAll(i, collection);
        lazySet(this.list.size());
        return changed;
    }


    @Override // java.util.List, java.util.Collection
    public boolean addAll(@Nullable Collection<? extends T> collection) {
        boolean changed = this.list.addAll(collection);
        lazySet(this.list.size());
        return changed;
    }


    @Override // java.util.List, java.util.Collection
    public void clear() {
        this.list.clear();
        // Writes zero directly, which equals the list's size right after clear.
        lazySet(0);
    }


    @Override // java.util.List, java.util.Collection
    public boolean contains(Object obj) {
        return this.list.contains(obj);
    }


    @Override // java.util.List, java.util.Collection
    public boolean containsAll(@Nullable Collection<?> collection) {
        return this.list.containsAll(collection);
    }


    @Override // java.util.List, java.util.Collection
    public boolean equals(Object obj) {
        // Unwraps another instance to compare the two backing lists; any other object, such as a
        // plain List holding the same elements in order, is compared by ArrayList.equals.
        return obj instanceof AtomicArrayList ? this.list.equals(((AtomicArrayList) obj).list) : this.list.equals(obj);
    }

    @Override // java.util.List
    public T get(int i) {
        return this.list.get(i);
    }


    @Override // java.util.List, java.util.Collection
    public int hashCode() {
        return this.list.hashCode();
    }

    @Override // java.util.List
    public int indexOf(Object obj) {
        return this.list.indexOf(obj);
    }


    @Override // java.util.List, java.util.Collection
    public boolean isEmpty() {
        // Reads the counter rather than the list, so it reflects the value from the last lazySet.
        return get() == 0;
    }


    @Override // java.util.List, java.util.Collection, java.lang.Iterable
    public Iterator<T> iterator() {
        // Goes through the wrapping list iterator so that Iterator.remove also updates the
        // counter.
        return listIterator();
    }

    @Override // java.util.List
    public int lastIndexOf(Object obj) {
        return this.list.lastIndexOf(obj);
    }

    @Override // java.util.List
    public ListIterator<T> listIterator() {
        return listIterator(0);
    }

    @Override // java.util.List
    public ListIterator<T> listIterator(int i) {
        // Removals and inserts through the iterator rewrite the counter like the list's own methods.
        final ListIterator<T> it = this.list.listIterator(i);
        return new ListIterator<T>() {
            public boolean hasNext() { return it.hasNext(); }
            public T next() { return it.next(); }
            public boolean hasPrevious() { return it.hasPrevious(); }
            public T previous() { return it.previous(); }
            public int nextIndex() { return it.nextIndex(); }
            public int previousIndex() { return it.previousIndex(); }
            public void remove() { it.remove(); lazySet(list.size()); }
            // Replacing an element keeps the size, so neither this nor set(int, T) writes the
            // counter.
            public void set(T t) { it.set(t); }
            public void add(T t) { it.add(t); lazySet(list.size()); }
        };
    }

    @Override // java.util.List
    public T remove(int i) {
        T removed = this.list.remove(i);
        lazySet(this.list.size());
        return removed;
    }

    @Override // java.util.List, java.util.Collection
    public boolean remove(Object obj) {
        boolean removed = this.list.remove(obj);
        lazySet(this.list.size());
        return removed;
    }


    @Override // java.util.List, java.util.Collection
    public boolean removeAll(@Nullable Collection<?> collection) {
        boolean changed = this.list.removeAll(collection);
        lazySet(this.list.size());
        return changed;
    }


    @Override // java.util.List, java.util.Collection
    public boolean retainAll(@Nullable Collection<?> collection) {
        boolean changed = this.list.retainAll(collection);
        lazySet(this.list.size());
        return changed;
    }

    @Override // java.util.List
    public T set(int i, T t) {
        return this.list.set(i, t);
    }


    @Override // java.util.List, java.util.Collection
    public int size() {
        return get();
    }

    @Override // java.util.List
    public List<T> subList(int fromIndex, int toIndex) {
        // Every change through the view (its clear and iterators included) ends in add or remove
        // below, which rewrite the counter.
        final List<T> sub = this.list.subList(fromIndex, toIndex);
        return new AbstractList<T>() {
            public T get(int i) { return sub.get(i); }
            public int size() { return sub.size(); }
            public T set(int i, T t) { return sub.set(i, t); }
            // modCount++ records a structural change of this view for AbstractList's fail-fast
            // iterators; the counter receives the whole list's size, not the view's.
            public void add(int i, T t) { sub.add(i, t); modCount++; lazySet(list.size()); }
            public T remove(int i) { T removed = sub.remove(i); modCount++; lazySet(list.size()); return removed; }
        };
    }


    @Override // java.util.List, java.util.Collection
    public Object[] toArray() {
        return this.list.toArray();
    }


    @Override // java.util.List, java.util.Collection
    public <E> E[] toArray(@Nullable E[] array) {
        return this.list.toArray(array);
    }

    public String toString() {
        return this.list.toString();
    }
}
