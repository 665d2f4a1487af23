/*
 * Joins queue fusion and disposability into one type, adding no members.
 */
package unnamed;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.operators.QueueFuseable;

public interface ReplayableConnection<T> extends QueueFuseable<T>, Disposable {

}
