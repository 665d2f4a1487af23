/*
 * Prints a stack trace wrapping the error under a fixed message.
 */
package unnamed;

public final class LoadErrorLogger {
   public static final void logLoadError(@NonNull Exception a_error) {
      new RuntimeException("Load-The-Image inner exception", a_error).printStackTrace();
   }
}
