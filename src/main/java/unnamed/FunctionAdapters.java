/*
 * Wraps a Kotlin Function1 in a new Mapper on each call.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class FunctionAdapters {
   @NonNull2
   public static final <P, T> Mapper<P, T> mapper(@NonNull2 final Function1<? super P, ? extends T> fn) {
      return new Mapper<>(fn);
   }
}
