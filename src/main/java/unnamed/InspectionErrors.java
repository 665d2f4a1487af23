/*
 * Returns, without throwing, a new InspectionCompanion exception for reading properties before
 * they are mapped.
 */
package unnamed;

import android.view.inspector.InspectionCompanion;

public final class InspectionErrors {
   public static InspectionCompanion.UninitializedPropertyMapException newUninitializedPropertyMapException() {
      return new InspectionCompanion.UninitializedPropertyMapException();
   }
}
