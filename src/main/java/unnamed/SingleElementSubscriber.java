/*
 * Completes with the sole element of a sequence, or a configured default when it is empty, and
 * fails when more than one element arrives.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class SingleElementSubscriber<T> extends StageObserver<T> {

  public final T defaultValue;

  public final boolean hasDefault;

  public SingleElementSubscriber(boolean hasDefault, T defaultValue) {
    this.hasDefault = hasDefault;
    this.defaultValue = defaultValue;
  }

  @Override
  public void onComplete() {
    if (isDone()) {
      return;
    }
    T v = value;
    clear();
    // A null value means no element was seen; a configured default, even null, is used, otherwise
    // NoSuchElementException.
    if (v != null) {
      complete(v);
    } else {
      if (hasDefault) {
        complete(defaultValue);
      } else {
        completeExceptionally(new NoSuchElementException());
      }
    }
  }

  @Override
  public void onNext(T t) {
    if (value != null) {
      value = null;
      completeExceptionally(
          new IllegalArgumentException("Sequence contains more than one element!"));
      return;
    }
    value = t;
  }
}
