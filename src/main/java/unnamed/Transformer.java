/*
 * Function that turns a Single of T into any result type R.
 */
package unnamed;

import io.reactivex.rxjava3.core.Single;
import org.jetbrains.annotations.NotNull;

/** 转换器 */
@FunctionalInterface
public interface Transformer<T, R> {
  R transform(@NotNull Single<T> singleSource);
}
