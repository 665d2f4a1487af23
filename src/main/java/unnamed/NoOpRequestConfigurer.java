/*
 * Shared Function1 that leaves an ImageRequest.Builder unchanged and returns Unit. ImageViewExtKt
 * uses INSTANCE when mask bit 4 is set.
 */
package unnamed;

import coil3.request.ImageRequest;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class NoOpRequestConfigurer implements Function1 {
   public static final NoOpRequestConfigurer INSTANCE;

   public final void configure(ImageRequest.Builder $this$null) {
   }

   @Override
   public Object invoke(Object builder) {
      this.configure((ImageRequest.Builder) builder);
      return Unit.INSTANCE;
   }

   static {
      NoOpRequestConfigurer instance = new NoOpRequestConfigurer();
      INSTANCE = instance;
   }
}
