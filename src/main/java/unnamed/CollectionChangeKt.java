/*
 * Tells a listener that its collection changed, but only when a generation id is given and it
 * differs from the listener's. Integer.MIN_VALUE means no generation id. The predicate runs on the
 * listener's collection id and picks the flag that is passed along with the new generation.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import org.jetbrains.annotations.NotNull;

public final class CollectionChangeKt {
    public static final void notifyCollectionChange(
        @NotNull CollectionListener collectionListener,
        int i,
        @NotNull Function1<? super Integer, Boolean> function1
    ) {
        if (i != Integer.MIN_VALUE && collectionListener.getCollectionGenerationId() != i) {
            if (function1.invoke(collectionListener.getCollectionId())) {
                collectionListener.onCollectionChange(i, true);
            } else {
                collectionListener.onCollectionChange(i, false);
            }
        }
    }
}
