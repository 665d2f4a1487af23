/*
 * A Compose draw-modifier node that hands drawing to a replaceable DrawModifier2 renderer. The
 * node registers itself as the renderer's invalidation callback. When the renderer signals a
 * change, the node calls invalidateDraw, posting that call to the main thread if the signal
 * arrives on another thread. Compose then calls draw, which forwards the scope to whichever
 * renderer is current at that moment.
 */
package com.telsatec.oneclickcutout.render;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.drawscope.ContentDrawScope;
import androidx.compose.ui.node.DrawModifierNode;
import androidx.compose.ui.node.DrawModifierNodeKt;

import com.ralbenex.codeutils.RuntimeConfig;

import kotlin.Unit;

import unnamed.DrawModifier2;
import unnamed.NonNull;

@StabilityInferred(parameters = 0)
public final class RenderProxyNode extends Modifier.Node implements DrawModifierNode {
   public static final int $stable = 8;

   @NonNull
   public DrawModifier2 renderer;

   /**
    * The callback is wired up at construction, so any invalidation from the renderer is routed
    * through this node from the start.
    */
   public RenderProxyNode(@NonNull DrawModifier2 renderer) {
      this.renderer = renderer;
      this.renderer.setOnInvalidate(() -> {
         return _init_$lambda$0(this);
      });
   }

   /**
    * This is the single invalidation path, used both as the renderer's callback and directly by
    * setRenderer; it returns Unit to fit the Kotlin function type.
    */
   public static final Unit _init_$lambda$0(RenderProxyNode this$0) {
      // invalidateDraw has to run on the main thread
      if (RuntimeConfig.INSTANCE.isMainThread()) {
         DrawModifierNodeKt.invalidateDraw(this$0);
      } else {
         // The posted call runs later and only marks the node dirty; the redraw then reads
         // whichever renderer is assigned by that time.
         RuntimeConfig.runOnMainThread(() -> {
            _init_$lambda$0_0(this$0);
         });
      }

      return Unit.INSTANCE;
   }

   public static final void _init_$lambda$0_0(RenderProxyNode this$0) {
      DrawModifierNodeKt.invalidateDraw(this$0);
   }

   @NonNull
   public final DrawModifier2 getRenderer() {
      return this.renderer;
   }

   /**
    * A new renderer gets the callback and an immediate redraw, because it may draw differently
    * even if it never signals a change itself.
    */
   public final void setRenderer(@NonNull DrawModifier2 renderer) {
      this.renderer = renderer;
      this.renderer.setOnInvalidate(() -> {
         return _init_$lambda$0(this);
      });
      _init_$lambda$0(this);
   }

   @Override
   public void draw(@NonNull ContentDrawScope scope) {
      this.renderer.draw(scope);
   }

   @Override
   public void onMeasureResultChanged() {
      // Adds nothing beyond the interface default.
      DrawModifierNode.super.onMeasureResultChanged();
   }
}
