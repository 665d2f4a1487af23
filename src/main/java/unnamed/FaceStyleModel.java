/*
 * Keeps a single integer style for a model that starts at -1, and passes changes to the style
 * controller held by the application container. buildParams reports the current value under the
 * "style" key, and setStyle stores a new value and forwards it through updateAttributes under the
 * same key.
 */
package unnamed;

import com.faceunity.core.model.BaseSingleModel;

import java.util.LinkedHashMap;

public final class FaceStyleModel extends BaseSingleModel {
    public int style;

    public FaceStyleModel(@NonNull2 BundleInfo bundleInfo) {
        super(bundleInfo);
        // -1 is the value until setStyle is called.
        this.style = -1;
    }

    @Override
    @NonNull2
    public ShaderParamMapper getModelController() {
        return AppContainer.Companion.getInstance().getStyleController();
    }

    public final int getStyle() {
        return this.style;
    }

    @Override
    @NonNull2
    public LinkedHashMap<String, Object> buildParams() {
        LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<>();
        linkedHashMap.put("style", Integer.valueOf(this.style));
        return linkedHashMap;
    }

    public final void setStyle(int i) {
        this.style = i;
        // The field is written before updateAttributes, so buildParams already sees the new value.
        updateAttributes("style", Integer.valueOf(i));
    }
}
