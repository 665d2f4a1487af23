/*
 * Maps a downstream SingleObserver to the observer that is subscribed upstream; apply may throw.
 */
package unnamed;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface Operator<Downstream, Upstream> {
    @Nullable
    io.reactivex.rxjava3.core.SingleObserver<? super Upstream> apply(@Nullable io.reactivex.rxjava3.core.SingleObserver<? super Downstream> observer) throws Throwable;
}
