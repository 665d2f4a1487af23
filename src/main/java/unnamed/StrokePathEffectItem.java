/*
 * Value holding a drawable icon id and a path effect id, with data-class style members: component
 * accessors, copy, and equals and hashCode over both ints. Two items are equal exactly when both
 * ids match.
 */
package unnamed;

import androidx.annotation.DrawableRes;
import androidx.compose.runtime.internal.StabilityInferred;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@StabilityInferred(
   parameters = 1
)
public final class StrokePathEffectItem {
   public static final int $stable = 0;
   public final int icon;
   /**
    * A plain int with no resource annotation, unlike icon.
    */
   public final int pathEffect;

   public StrokePathEffectItem(@DrawableRes int icon, int pathEffect) {
      this.icon = icon;
      this.pathEffect = pathEffect;
   }

   public final int component1() {
      return this.icon;
   }

   public final int component2() {
      return this.pathEffect;
   }

   @NotNull
   public final StrokePathEffectItem copy(@DrawableRes int icon, int pathEffect) {
      return new StrokePathEffectItem(icon, pathEffect);
   }

   // Keeps the current values for the arguments flagged in the mask.
   public static StrokePathEffectItem copy$default(StrokePathEffectItem item, int icon, int pathEffect, int mask, Object marker) {
      // Mask 1 keeps the current icon and takes the given pathEffect; mask 3 keeps both, so the
      // copy equals the original.
      if ((mask & 1) != 0) {
         icon = item.icon;
      }

      if ((mask & 2) != 0) {
         pathEffect = item.pathEffect;
      }

      return item.copy(icon, pathEffect);
   }

   @Override
   @NotNull
   public String toString() {
      return "StokePathEffectItem(icon=" + this.icon + ", pathEffect=" + this.pathEffect + ")";
   }

   @Override
   public int hashCode() {
      // Integer.hashCode returns the value itself, so icon 2 with pathEffect 5 hashes to 2*31+5 =
      // 67; it uses the same two fields as equals, so equal items hash alike.
      return Integer.hashCode(this.icon) * 31 + Integer.hashCode(this.pathEffect);
   }

   @Override
   public boolean equals(@Nullable Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof StrokePathEffectItem)) {
         return false;
      } else {
         StrokePathEffectItem item = (StrokePathEffectItem) other;
         if (this.icon != item.icon) {
            return false;
         } else {
            return this.pathEffect == item.pathEffect;
         }
      }
   }

   public final int getIconResId() {
      return this.icon;
   }

   public final int getPathEffectId() {
      return this.pathEffect;
   }
}
