/*
 * Mutable record of four bounds, a list of named views, a transition name and a consumed flag.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;

public final class ViewState {
   public int left;
   public int top;
   public int right;
   public int bottom;
   /**
    * Null until assigned; the constructor does not create the list.
    */
   public ArrayList<ViewEntry> entries;
   public String transitionName;
   public boolean consumed;

   public static class ViewEntry {
      public String name;
      public View view;

      public ViewEntry(View view, String name) {
         this.view = view;
         this.name = name;
      }
   }

   public ViewState() {
      // Bounds start at Integer.MIN_VALUE rather than 0, so a stored coordinate of 0 can be told
      // apart from the initial state.
      this.left = Integer.MIN_VALUE;
      this.top = Integer.MIN_VALUE;
      this.right = Integer.MIN_VALUE;
      this.bottom = Integer.MIN_VALUE;
      this.consumed = false;
   }
}
