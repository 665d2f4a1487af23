/*
 * Supplies the list of Offset values for a given carPosition.
 */
package unnamed;

import androidx.compose.ui.geometry.Offset;

import java.util.List;

public interface OffsetProvider {
  @NonNull2
  List<Offset> getOffsets(int carPosition);
}
