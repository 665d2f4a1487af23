/*
 * A border for a transformable element whose only drag handle is a single RotateHandle drawn with
 * the scale icon. The constructor passes the context, element, density, view and listener to
 * ImageBorder, along with a callback that does nothing. It also sets up a lazy handle list. That
 * list is built on the first getItems call: the border's DpSize is rounded to pixels and packed
 * into the IntSize that sizes the handle.
 */
package com.telsatec.oneclickcutout.controller.stoke;

import android.content.Context;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.DpSize;
import androidx.compose.ui.unit.IntSize;

import com.ralbenex.commont.R;
import com.telsatec.oneclickcutout.ui.icon.ImageBorder;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import unnamed.MultiTouchGestureHandler;
import unnamed.NonNull;
import unnamed.PointerDragHandle;
import unnamed.RotateHandle;
import unnamed.TransformableRect;
import unnamed.Invalidatable;

@StabilityInferred(parameters = 1)
public final class StokeImageBorder extends ImageBorder {
   public static final int $stable = 0;

   @NonNull
   public final Lazy layers$delegate;

   public StokeImageBorder(@NonNull Context context, @NonNull TransformableRect element, @NonNull Density density, @NonNull Invalidatable view, @NonNull MultiTouchGestureHandler.TransformListener listener) {
      super(
         context,
         element,
         density,
         view,
         listener,
         StokeImageBorder::_init_$lambda$0
      );
      // The list is deferred because building it reads getSize() and loadIcon from the base class;
      // it is built once, so the handle keeps the size read on first access.
      this.layers$delegate = LazyKt.lazy(() -> layers_delegate$lambda$4(this));
   }

   /**
    * A no-op callback for the base constructor; it returns Unit so it fits a Kotlin function type.
    */
   public static final Unit _init_$lambda$0() {
      return Unit.INSTANCE;
   }

   public static final List layers_delegate$lambda$4(StokeImageBorder this$0) {
      // Each side is rounded from dp to whole pixels; for example, 24 dp at density 2 gives 48 px,
      // packed as (48L << 32) | 48.
      int width = this$0.roundToPx_0680j_4(DpSize.getWidth_D9Ej5fM(this$0.getSize()));
      // IntSize packs the width into the high 32 bits and the height into the low 32 bits
      long scaleSize = IntSize.constructor_impl(
         this$0.roundToPx_0680j_4(DpSize.getHeight_D9Ej5fM(this$0.getSize())) & 0xffffffffL | (long) width << 32
      );
      // The list always holds exactly one handle, with null passed as the last RotateHandle
      // argument.
      return CollectionsKt.listOf(new RotateHandle(this$0.loadIcon(R.drawable.ic_scale), scaleSize, this$0, null));
   }

   @Override
   @NonNull
   public List<PointerDragHandle> getItems() {
      // Unchecked cast of the lazy value; the first call triggers building the handle list.
      return (List)this.layers$delegate.getValue();
   }
}
