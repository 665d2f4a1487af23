package unnamed;

public final class ScopeKeys {
   @NeverNull
   public static final RequestExtras.Key<ProgressListener> progressListenerKey;

   static {
      // One shared key. Both set and get must go through this same field.
      progressListenerKey = new RequestExtras.Key<>(null);
   }

   @MaybeNull
   public static final ProgressListener getProgressListener(@NeverNull LoadOptions options) {
      return ExtraLookup.getExtraFromContext(options, progressListenerKey);
   }

   @NeverNull
   public static final RequestExtras.Key<ProgressListener> getProgressListenerKey() {
      return progressListenerKey;
   }

   @NeverNull
   public static final PreviewRequest.Builder withProgressListener(@NeverNull PreviewRequest.Builder builder, @NeverNull ProgressListener listener) {
      // Changes the given builder in place and returns it for chaining.
      builder.getExtras().set(progressListenerKey, listener);
      return builder;
   }
}
