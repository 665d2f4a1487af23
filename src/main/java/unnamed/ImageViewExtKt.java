/*
 * Helpers for loading images into an ImageView with Coil. load builds a request for the view's
 * context with the given data, targets the view and lets the block adjust the builder. It then
 * enqueues the request on the loader and returns the resulting Disposable. clear and
 * getRequestResult hand the view to CoilUtils.
 */
package unnamed;

import coil3.SingletonImageLoader;
import coil3.ImageLoader;
import coil3.request.ImageResult;
import coil3.request.Disposable;
import coil3.request.ImageRequest;
import coil3.request.ImageRequests_androidKt;
import coil3.util.CoilUtils;
import android.content.Context;
import android.widget.ImageView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.jetbrains.annotations.Nullable;

public final class ImageViewExtKt {
   public static final void clear(@NonNull2 final ImageView $this$clear) {
      CoilUtils.dispose($this$clear);
   }

   @NonNull2
   public static final ImageLoader imageLoader(@NonNull2 final Context context) {
      return SingletonImageLoader.get(context);
   }

   @Nullable
   public static final ImageResult getRequestResult(@NonNull2 final ImageView $this$requestResult) {
      return CoilUtils.result($this$requestResult);
   }

   @NonNull2
   public static final Disposable load(@NonNull2 final ImageView $this$load, @Nullable final Object data, @NonNull2 final ImageLoader loader, @NonNull2 final Function1<? super ImageRequest.Builder, Unit> block) {
      ImageRequest.Builder builder = (new ImageRequest.Builder($this$load.getContext())).data(data);
      builder = ImageRequests_androidKt.target(builder, $this$load);
      // The block runs after data and target are set, so it can override either of them before
      // build.
      block.invoke(builder);
      return loader.enqueue(builder.build());
   }

   /**
    * Mask bit 2 swaps in the singleton loader for the view's context, and bit 4 swaps in the no-op
    * block. For example, mask 6 replaces both, while mask 0 keeps the arguments as passed.
    */
   public static Disposable loadWithDefaults$default(ImageView view, Object data, ImageLoader loader, Function1 block, int mask, Object marker) {
      if ((mask & 2) != 0) {
         loader = SingletonImageLoader.get(view.getContext());
      }

      if ((mask & 4) != 0) {
         block = NoOpRequestConfigurer.INSTANCE;
      }

      ImageRequest.Builder builder = new ImageRequest.Builder(view.getContext()).data(data);
      builder = ImageRequests_androidKt.target(builder, view);
      block.invoke(builder);
      return loader.enqueue(builder.build());
   }
}
