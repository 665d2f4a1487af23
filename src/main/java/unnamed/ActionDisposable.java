/*
 * Holds a ThrowingRunnable in an AtomicReferenceDisposable and runs it when onDisposed is handed
 * the stored value.
 */
package unnamed;

import io.reactivex.rxjava3.internal.util.ExceptionHelper;
import org.jetbrains.annotations.Nullable;

public final class ActionDisposable extends AtomicReferenceDisposable<ThrowingRunnable> {
   public static final long serialVersionUID = -8219729196779211169L;

   public ActionDisposable(ThrowingRunnable value) {
      super(value);
   }

   /**
    * Runs the stored action; any throwable is passed to ExceptionHelper.wrapOrThrow.
    */
   @Override
   public void onDisposed(@Nullable ThrowingRunnable value) {
      try {
         value.run();
      } catch (Throwable e) {
         // wrapOrThrow rethrows an Error as is and gives back a RuntimeException, wrapping a
         // checked exception, so a failing action propagates out of onDisposed.
         throw ExceptionHelper.wrapOrThrow(e);
      }
   }

   @Override
   public String toString() {
      // Reports the disposed flag together with whatever value get() currently holds.
      return "ActionDisposable(disposed=" + this.isDisposed() + ", " + this.get() + ")";
   }
}
