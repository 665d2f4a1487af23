/*
 * Builds a fixed list of nine reshape options in display order. Each option pairs a numeric id
 * with a string and a drawable resource, a reshape type of 0 or 1, and a supported flag derived
 * from the id. The list is created once in the constructor.
 */
package unnamed;

import androidx.annotation.NonNull;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.body.R;

import java.util.List;

import kotlin.collections.CollectionsKt;

@StabilityInferred(parameters = 0)
public final class ReshapeItemList {
  public static final int STABILITY_MASK = 8;
  @NonNull
  public final List<IntensityOption> items;

  public ReshapeItemList() {
    IntensityOption[] options = new IntensityOption[]{this.createItem(2, R.string.reshape_slim_waist, R.drawable.ic_reshape_slim_waist, 0), this.createItem(7, R.string.reshape_swan_neck, R.drawable.ic_reshape_swan_neck, 1), this.createItem(9, R.string.reshape_shoulder_width, R.drawable.ic_reshape_shoulder_width, 0), this.createItem(10, R.string.reshape_slim_belly, R.drawable.ic_reshape_slim_belly, 1), this.createItem(3, R.string.reshape_slim_arms, R.drawable.ic_reshape_slim_arms, 0), this.createItem(8, R.string.reshape_neck_width, R.drawable.ic_reshape_neck_width, 0), this.createItem(6, R.string.reshape_neck_length, R.drawable.ic_reshape_neck_length, 0), this.createItem(0, R.string.reshape_smaller_head, R.drawable.ic_reshape_smaller_head, 0), this.createItem(5, R.string.reshape_slim_legs, R.drawable.ic_reshape_slim_legs, 1)};
    this.items = CollectionsKt.listOf(options);
  }

  @NonNull
  public final List<IntensityOption> getItems() {
    return this.items;
  }

  public final boolean isSupported(int id) {
    // Only ids 4, 7 and 10 are unsupported, and every other id, listed or not, falls through to
    // true. So swan neck (7) and slim belly (10) are created as unsupported.
    switch(id) {
    case 4:
    case 7:
    case 10:
      return false;
    case 5:
    case 6:
    case 8:
    case 9:
    default:
      return true;
    }
  }

  public final IntensityOption createItem(int id, int name, int icon, int reshapeType) {
    return new IntensityOption(id, name, icon, reshapeType, this.isSupported(id));
  }
}
