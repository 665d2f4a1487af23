/*
 * Source2 wrapper that sends close, read and timeout straight to the delegate given at
 * construction, so a subclass can override any one of them to intercept data passing through.
 */
package unnamed;

import java.io.IOException;

import kotlin.DeprecationLevel;
import kotlin.ReplaceWith;
import kotlin.jvm.JvmName;

public abstract class ForwardingSource implements Source2 {
   @NonNull2
   private final Source2 delegate;

   public ForwardingSource(@NonNull2 Source2 delegate) {
      // getClass() throws NullPointerException at once for a null delegate, rather than at the
      // first read.
      delegate.getClass();
      this.delegate = delegate;
   }

   /**
    * Kept only under the JVM name -deprecated_delegate; Kotlin callers get a compile error
    * pointing them to delegate.
    */
   @kotlin.Deprecated(
           message = "moved to val",
           replaceWith = @ReplaceWith(
                   expression = "delegate",
                   imports = {}
           ),
           level = DeprecationLevel.ERROR
   )
   @NonNull2
   @JvmName(
           name = "-deprecated_delegate"
   )
   public final Source2 _deprecated_delegate() {
      return this.delegate;
   }

   @Override
   public void close() throws IOException {
      this.delegate.close();
   }

   @NonNull2
   @JvmName(
           name = "delegate"
   )
   public final Source2 delegate() {
      return this.delegate;
   }

   @Override
   public long read(@NonNull2 Buffer2 sink, long byteCount) throws IOException {
      sink.getClass();
      return this.delegate.read(sink, byteCount);
   }

   @Override
   @NonNull2
   public Timeout timeout() {
      return this.delegate.timeout();
   }

   @Override
   @NonNull2
   public String toString() {
      // Uses the runtime subclass name, so a subclass named Wrapper prints as Wrapper(inner
      // delegate).
      String simpleName = this.getClass().getSimpleName();
      return simpleName + '(' + this.delegate + ')';
   }
}
