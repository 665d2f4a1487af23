/*
 * Adds a 15 dp top offset to items at adapter position 3 and above, so the first three items touch
 * the row above.
 */
package com.ralbenex.account.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import unnamed.DensityUtils2;

public class ProductDecoration extends RecyclerView.ItemDecoration {
   @Override
   public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
      if (parent.getChildAdapterPosition(view) > 2) {
         DensityUtils2 sizeUtils = DensityUtils2.INSTANCE;
         outRect.top = DensityUtils2.dp2px(view.getContext(), 15.0F);
      }

   }
}
