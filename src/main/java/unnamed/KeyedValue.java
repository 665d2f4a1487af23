/*
 * Attaches a fixed key to an ff7 value, read back by getKey.
 */
package unnamed;

public abstract class KeyedValue<K, T> extends ff7<T> {
    public final K key;

    public KeyedValue(@hgc K key) {
        this.key = key;
    }

    @hgc
    public K getKey() {
        return this.key;
    }
}
