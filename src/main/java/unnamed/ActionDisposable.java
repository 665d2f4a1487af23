package unnamed;

public final class ActionDisposable extends AtomicReferenceDisposable<ThrowingRunnable> {
   public static final long serialVersionUID = -8219729196779211169L;

   public ActionDisposable(ThrowingRunnable value) {
      super(value);
   }

   /**
    * Runs the stored action; any throwable is passed to ExceptionHelper3.wrapOrThrow.
    */
   @Override
   public void onDisposed(@Nullable2 ThrowingRunnable value) {
      try {
         value.run();
      } catch (Throwable e) {
         throw ExceptionHelper3.wrapOrThrow(e);
      }
   }

   @Override
   public String toString() {
      // Shows the disposed state and the currently held action.
      return "ActionDisposable(disposed=" + this.isDisposed() + ", " + this.get() + ")";
   }
}
