/*
 * Declares a loader that produces a Drawable asynchronously through a Continuation and can also
 * estimate a size. Static helpers fill in the default useCache argument before they delegate to
 * load.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.Nullable;

public interface AsyncDrawableLoader {
   // Bit 1 of the mask means useCache was left at its default (true).
   static Object loadWithDefaults(AsyncDrawableLoader loader, Context context, boolean useCache, Continuation cont, int mask, Object superMarker) {
      if (superMarker == null) {
         // For example, mask 2 forces useCache to true whatever was passed, while mask 0 keeps the
         // passed value. A non-null superMarker reports an error and returns null without loading.
         return loader.load(context, (mask & 2) != 0 ? true : useCache, cont);
      }
      ErrorReporter.report("Super calls with default arguments not supported in this target, function: load");
      return null;
   }

   long estimateSize(@NonNull2 Context context);

   @Nullable
   Object load(@NonNull2 Context context, boolean useCache, @NonNull2 Continuation<? super Drawable> cont);

   final class DefaultLoaderBridge {
      public static Object loadDefault(AsyncDrawableLoader loader, Context context, boolean useCache, Continuation cont, int mask, Object superMarker) {
         return AsyncDrawableLoader.loadWithDefaults(loader, context, useCache, cont, mask, superMarker);
      }
   }
}
