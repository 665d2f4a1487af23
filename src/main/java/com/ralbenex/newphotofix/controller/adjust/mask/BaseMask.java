/*
 * Abstract base for adjustment masks, holding a shared MaskConstantState that owns context,
 * density, sizes, matrices and the invalidation target. Subclasses implement attach, getMode,
 * onPrepare, onUpdate and release, and may override the empty onVisibilityChanged, onSizeChanged,
 * onPositionChanged and draw hooks. The public final entry points refresh, onSizeUpdate and
 * onPositionUpdate only forward to those hooks, while every Density conversion is passed straight
 * to the state. Visibility lives in the visible field and can be mirrored into the state through
 * changeEmpty.
 */
package com.ralbenex.newphotofix.controller.adjust.mask;

import android.content.Context;
import android.graphics.Canvas;

import androidx.compose.runtime.Stable;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.DpRect;

import unnamed.AdjustRenderDelegate;
import unnamed.FlowAdapter;
import unnamed.Invalidatable;
import unnamed.MatrixProvider;
import unnamed.NonNull2;
import unnamed.ObservableMatrix;

@StabilityInferred(parameters = 1)
public abstract class BaseMask implements Density, Invalidatable, ObservableMatrix.ChangeListener, FlowAdapter {
   /**
    * Shared with every accessor below, and the object that invalidate, size and density queries
    * all go through.
    */
   @NonNull2
   public final MaskConstantState state;
   /**
    * Starts as true; change it through setVisible or updateVisibility so the state and the
    * onVisibilityChanged hook stay in step.
    */
   public boolean visible;

   public BaseMask(@NonNull2 MaskConstantState state) {
      this.state = state;
      visible = true;
   }

   @NonNull2
   public final MatrixProvider getConfig() {
      return state.getMatrixHolder();
   }

   public final long getViewSize() {
      return state.getVisibleSize();
   }

   @NonNull2
   public final ObservableMatrix getListener() {
      return state.getMaskData();
   }

   public final boolean isVisible() {
      return visible;
   }

   public final boolean isEmptySize(long size) {
      // Sizes are packed as two ints, the first in the upper 32 bits and the second in the lower
      // 32, and the size counts as empty when either one is zero or negative; for example 1080 in
      // the upper half with 0 in the lower half is empty.
      return (int)(size >> 32) <= 0 || (int)(size & 0xFFFFFFFFL) <= 0;
   }

   public void onVisibilityChanged(boolean visible) {
   }

   public void onSizeChanged(long size) {
   }

   public void onPositionChanged(long position) {
   }

   public final void setVisible(boolean visible) {
      // The state's empty flag is only rewritten when the new visibility differs from what
      // currentIsEmpty reports.
      updateVisibility(visible, visible != state.currentIsEmpty());
   }

   public abstract void attach(@NonNull2 AdjustRenderDelegate delegate);

   public abstract int getMode();

   @NonNull2
   public final Context getContext() {
      return state.getContext();
   }

   @Override
   public float getDensity() {
      return state.getDensity();
   }

   @Override
   public float getFontScale() {
      return state.getFontScale();
   }

   public final void refresh() {
      onPrepare();
   }

   public final void onSizeUpdate(long size) {
      onSizeChanged(size);
   }

   @Override
   public void invalidate() {
      state.invalidate();
   }

   public final void onPositionUpdate(long position) {
      onPositionChanged(position);
   }

   /**
    * Stores the new flag first, then optionally mirrors it into the state, and fires
    * onVisibilityChanged only on an actual change, so repeated calls with the same value never
    * reach the hook.
    */
   public final void updateVisibility(boolean visible, boolean updateState) {
      boolean prevVisible = this.visible;
      this.visible = visible;

      if (updateState) {
         state.changeEmpty(visible);
      }

      if (prevVisible != visible) {
         onVisibilityChanged(visible);
      }
   }

   public void draw(@NonNull2 Canvas canvas) {

   }

   public final void reset2() {
      // The current visibility is pushed into the state before onUpdate runs, and invalidate comes
      // last so the redraw sees the updated mask.
      state.changeEmpty(isVisible());
      onUpdate();
      invalidate();
   }

   @NonNull2
   public final MaskConstantState getState() {
      return state;
   }

   public abstract void release();

   @Override
   @Stable
   public int roundToPx__R2X_6o(long sp) {
      // All Density conversions below delegate to the state, so the mask uses the same density and
      // font scale as the state it was built with.
      return state.roundToPx__R2X_6o(sp);
   }

   @Override
   @Stable
   public int roundToPx_0680j_4(float dp) {
      return state.roundToPx_0680j_4(dp);
   }

   @Override
   @Stable
   public float toDp_GaN1DYA(long sp) {
      return state.toDp_GaN1DYA(sp);
   }

   @Override
   @Stable
   public float toDp_u2uoSUM_2(float sp) {
      return state.toDp_u2uoSUM_2(sp);
   }

   @Override
   @Stable
   public long toDpSize_k_rfVVM(long sp) {
      return state.toDpSize_k_rfVVM(sp);
   }

   @Override
   @Stable
   public float toPx__R2X_6o(long sp) {
      return state.toPx__R2X_6o(sp);
   }

   @Override
   @Stable
   public float toPx_0680j_4(float dp) {
      return state.toPx_0680j_4(dp);
   }

   @Override
   @Stable
   @NonNull2
   public Rect toRect(@NonNull2 DpRect sp) {
      return state.toRect(sp);
   }

   @Override
   @Stable
   public long toSize_XkaWNTQ(long sp) {
      return state.toSize_XkaWNTQ(sp);
   }

   @Override
   @Stable
   public long toSp_0xMU5do(float fontSize) {
      return state.toSp_0xMU5do(fontSize);
   }

   @Override
   @Stable
   public long toSp_kPz2Gy4_2(float dp) {
      return state.toSp_kPz2Gy4_2(dp);
   }

   public final long getSize() {
      return state.getCanvasSize();
   }

   @Override
   @Stable
   public float toDp_u2uoSUM(int sp) {
      return state.toDp_u2uoSUM(sp);
   }

   @Override
   @Stable
   public long toSp_kPz2Gy4(int sp) {
      return state.toSp_kPz2Gy4(sp);
   }

   public abstract void onPrepare();
   public abstract void onUpdate();

}
