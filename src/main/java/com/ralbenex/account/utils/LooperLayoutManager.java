/*
 * Horizontal layout manager that places items left to right in a row and lets the user scroll
 * them, optionally wrapping from the last item to the first and back. onLayoutChildren lays out
 * every item at once, starting at x = 0. On each scroll, fillHorizontally adds at most one view at
 * the edge that is coming into view and returns the distance to move; scrollHorizontallyBy shifts
 * the children by that distance, and recycleOffscreenViews then drops views that have fully left
 * the side being scrolled away from.
 */
package com.ralbenex.account.utils;

import android.content.Context;
import android.view.View;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class LooperLayoutManager extends LinearLayoutManager {
   public static final int $stable = 8;
   /**
    * Read on each fill call, so changing it affects only later scrolls and does not lay out again.
    */
   public boolean isLooping = true;

   public LooperLayoutManager(@Nullable Context context) {
      super(context);
   }

   @Override
   public boolean canScrollHorizontally() {
      return true;
   }

   @Override
   public int scrollHorizontallyBy(int dx, @NonNull2 RecyclerView.Recycler recycler, @NonNull2 RecyclerView.State state) {
      // dx is positive when content moves left, bringing later items in from the right.
      int filled = this.fillHorizontally(dx, recycler, state);
      // Returning 0 tells RecyclerView that none of the scroll was used.
      if (filled == 0) {
         return 0;
      } else {
         this.offsetChildrenHorizontal(-filled);
         this.recycleOffscreenViews(dx, recycler, state);
         return filled;
      }
   }

   @Override
   @NonNull2
   public RecyclerView.LayoutParams generateDefaultLayoutParams() {
      return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
   }

   @Override
   public void onLayoutChildren(@NonNull2 RecyclerView.Recycler recycler, @NonNull2 RecyclerView.State state) {
      // Does nothing while empty or during the pre-layout pass.
      if (this.getItemCount() > 0 && !state.isPreLayout()) {
         this.detachAndScrapAttachedViews(recycler);
         int itemCount = this.getItemCount();
         int i = 0;

         // Each view starts where the previous one ended; widths of 100 and 150 give lefts of 0
         // and 100 and a right edge of 250.
         for(int left = 0; i < itemCount; ++i) {
            View view = recycler.getViewForPosition(i);
            this.addView(view);
            this.measureChildWithMargins(view, 0, 0);
            int right = this.getDecoratedMeasuredWidth(view);
            int bottom = this.getDecoratedMeasuredHeight(view);
            this.layoutDecorated(view, left, 0, left + right, bottom);
            left += right;
         }
      }

   }

   public final void recycleOffscreenViews(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
      // Walks backwards so that removing a child does not shift the indexes still to be visited.
      int i = this.getChildCount() - 1;

      for(; i >= 0; --i) {
         View view = this.getChildAt(i);
         if (view != null) {
            // Scrolling left removes views whose right edge is below 0; scrolling right removes
            // views whose left edge is past the width.
            if (dx > 0) {
               if (view.getRight() < 0) {
                  this.removeAndRecycleView(view, recycler);
               }
            } else if (view.getLeft() > this.getWidth()) {
               this.removeAndRecycleView(view, recycler);
            }
         }
      }

   }

   // Adds the next item at the edge scrolled into view, wrapping around to the other end when looping.
   public final int fillHorizontally(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
      if (dx > 0) {
         View lastVisibleChild = this.getChildAt(this.getChildCount() - 1);
         if (lastVisibleChild == null) {
            return 0;
         }

         int lastVisiblePosition = this.getPosition(lastVisibleChild);
         // A view is added only when the last child's right edge has moved inside the visible
         // width.
         if (lastVisibleChild.getRight() < this.getWidth()) {
            View newView;
            // At the final item, looping fetches position 0; otherwise dx becomes 0 and nothing is
            // added.
            if (lastVisiblePosition == this.getItemCount() - 1) {
               if (this.isLooping) {
                  newView = recycler.getViewForPosition(0);
               } else {
                  newView = null;
                  dx = 0;
               }
            } else {
               lastVisiblePosition++;
               newView = recycler.getViewForPosition(lastVisiblePosition);
            }

            if (newView == null) {
               return dx;
            }

            this.addView(newView);
            this.measureChildWithMargins(newView, 0, 0);
            int newViewWidth = this.getDecoratedMeasuredWidth(newView);
            int newViewHeight = this.getDecoratedMeasuredHeight(newView);
            // The new view starts exactly at the last child's right edge.
            this.layoutDecorated(newView, lastVisibleChild.getRight(), 0, lastVisibleChild.getRight() + newViewWidth, newViewHeight);
            return dx;
         }

         if (!this.isLooping && lastVisiblePosition == this.getItemCount() - 1) {
            // Without looping, the scroll is limited to the part of the final item still off
            // screen: right 1200, width 1080 and dx 200 give 120.
            return Math.min(dx, lastVisibleChild.getRight() - this.getWidth());
         }
      } else {
         View firstVisibleChild = this.getChildAt(0);
         if (firstVisibleChild == null) {
            return 0;
         }

         int firstVisiblePosition = this.getPosition(firstVisibleChild);
         // A view is added only when the first child's left edge has reached 0 or more.
         if (firstVisibleChild.getLeft() >= 0) {
            View newView;
            if (firstVisiblePosition == 0) {
               if (this.isLooping) {
                  newView = recycler.getViewForPosition(this.getItemCount() - 1);
               } else {
                  newView = null;
                  dx = 0;
               }
            } else {
               firstVisiblePosition--;
               newView = recycler.getViewForPosition(firstVisiblePosition);
            }

            if (newView == null) {
               return 0;
            }

            // Inserting at index 0 keeps getChildAt(0) as the leftmost view for the next call.
            this.addView(newView, 0);
            this.measureChildWithMargins(newView, 0, 0);
            int newViewWidth = this.getDecoratedMeasuredWidth(newView);
            int newViewHeight = this.getDecoratedMeasuredHeight(newView);
            // The new view ends exactly at the first child's left edge.
            this.layoutDecorated(newView, firstVisibleChild.getLeft() - newViewWidth, 0, firstVisibleChild.getLeft(), newViewHeight);
            return dx;
         }
      }

      return dx;
   }

   public final boolean isLooping() {
      return this.isLooping;
   }

   public final void setLooping(boolean looping) {
      this.isLooping = looping;
   }
}
