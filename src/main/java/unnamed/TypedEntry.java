package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 通过 K extends TypedKey&lt;V&gt; 使 key 的类型与值的类型保持一致
 *
 * @param <V> 值类型
 * @param <K> key 类型
 */
public interface TypedEntry<V, K extends TypedKey<V>> {
    @Nullable
    V getValue();

    /**
     * Never null, unlike the value; the key's type parameter fixes what getValue returns.
     */
    @NotNull
    K getKey();
}
