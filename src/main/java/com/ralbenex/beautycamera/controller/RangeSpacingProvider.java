/*
 * Supplies item offsets for the face-beauty item list, reading the controller's category ranges at
 * layout time so a 10 dp gap marks each category boundary.
 */
package com.ralbenex.beautycamera.controller;

import android.graphics.Rect;
import android.util.Range;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ralbenex.commont.decoration.SpaceItemPositionDecoration;

import unnamed.DensityUtils2;

public final class RangeSpacingProvider implements SpaceItemPositionDecoration.PositionOffsetListener {
   /**
    * Gap in pixels, converted once from 10 dp using the controller's context.
    */
   public final int margin;

   public RangeSpacingProvider(FaceBeautyController controller) {
       this.controller = controller;
       margin = DensityUtils2.dp2px(controller.getContext(), 10.0f);
   }

   /** Adds spacing before the first and after the last item of each category range. */
   @Override
   public void onItemOffsets(SpaceItemPositionDecoration decoration, Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
       int position = decoration.getPosition(view, parent);
       // Position 0 gets no offset; a position equal to a range's lower bound gets the left gap
       // and its upper bound the right gap, so a one-item category gets both.
       if (position != 0 && position != decoration.getItemCount(parent)) {
           for (Range range : controller.getRanges()) {
               Integer lowerEdge = (Integer) range.getLower();
               if (lowerEdge != null && position == lowerEdge.intValue()) {
                   outRect.left = margin;
               }
               Integer upperEdge = (Integer) range.getUpper();
               if (upperEdge != null && position == upperEdge.intValue()) {
                   outRect.right = margin;
               }
           }
       }
   }

   public final FaceBeautyController controller;
}
