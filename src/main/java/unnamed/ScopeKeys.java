/*
 * Defines the request-extras key that holds a progress listener, with one helper that attaches a
 * listener to a preview request builder and another that reads it back from load options.
 * withProgressListener returns the builder it was given, so calls can chain.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ScopeKeys {
   @NotNull
   public static final RequestExtras.Key<ProgressListener> progressListenerKey;

   static {
      progressListenerKey = new RequestExtras.Key<>(null);
   }

   @Nullable
   public static final ProgressListener getProgressListener(@NotNull LoadOptions options) {
      return ExtraLookup.getExtraFromContext(options, progressListenerKey);
   }

   @NotNull
   public static final RequestExtras.Key<ProgressListener> getProgressListenerKey() {
      return progressListenerKey;
   }

   @NotNull
   public static final PreviewRequest.Builder withProgressListener(@NotNull PreviewRequest.Builder builder, @NotNull ProgressListener listener) {
      builder.getExtras().set(progressListenerKey, listener);
      return builder;
   }
}
