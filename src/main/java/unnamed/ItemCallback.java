/*
 * Single-method callback that receives a non-null Target2.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public interface ItemCallback {
    void onItem(@NotNull Target2 target);
}
