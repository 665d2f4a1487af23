/*
 * Model over a BundleInfo whose controller is the TextureEffect taken from the app container
 * instance, and which supplies no parameters of its own.
 */
package unnamed;

import com.faceunity.core.model.BaseSingleModel;

import java.util.LinkedHashMap;

public final class FaceUnitySingleModel extends BaseSingleModel {
   @Override
   @NonNull
   public TextureEffect getModelController() {
      return AppContainer.Companion.getInstance().getTextureEffect();
   }

   @Override
   @NonNull
   public LinkedHashMap<String, Object> buildParams() {
      // A new empty map on each call, so no parameter map is shared between callers.
      return new LinkedHashMap<>();
   }

   public FaceUnitySingleModel(@NonNull BundleInfo a_bundleInfo) {
      super(a_bundleInfo);
   }
}
