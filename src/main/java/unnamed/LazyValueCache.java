/*
 * Memoizes, per key, the values made by the subclass's create, in a HashMap. getOrCreate treats a
 * null from create as an error and throws. getOrCreateUnlessFailed instead records the key in a
 * lazily made set of failed keys and from then on returns null for it without calling create
 * again.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

@StabilityInferred(parameters = 0)
public abstract class LazyValueCache<Key, T> {
    public final HashMap<Key, T> values = new HashMap<>();
    /**
     * Made on first use; a LinkedHashSet keeps failed keys in insertion order.
     */
    public final Lazy pendingFailures = LazyKt.lazy(new Function0<Set<Key>>() {
        @Override
        public Set<Key> invoke() {
            return new LinkedHashSet<Key>();
        }
    });

    public abstract T create(Key key);

    public final T getOrCreate(Key key) {
        // Values are stored only after a null check, so a null here means the key is absent.
        var value = values.get(key);
        if (value == null) {
            value = create(key);
            if (value == null) {
                NullPointerException exc = new NullPointerException("create value is null " + "key = " + key);
                throw exc;
            }
            values.put(key, value);
        }
        return value;
    }

    public final T getOrCreateUnlessFailed(Key key) {
        // getOrCreate does not consult this set, so it still calls create for a key that failed
        // here.
        if (getFailedKeys().contains(key)) {
            return null;
        }
        var value = values.get(key);
        if (value == null) {
            value = create(key);
            if (value == null) {
                getFailedKeys().add(key);
                return value;
            }
            values.put(key, value);
        }
        return value;
    }

    public final Set<Key> getFailedKeys() {
        return (Set<Key>) pendingFailures.getValue();
    }
}
