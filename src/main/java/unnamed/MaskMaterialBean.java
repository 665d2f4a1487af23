/*
 * Holds one mask material: an id, an apply image, a preview image and a vip flag, plus a cache
 * state flow. As a CacheKeyRequest it uses the apply image as its key. It creates the state flow,
 * starting at 0, the first time it is requested and reuses it after.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public class MaskMaterialBean implements CacheKeyRequest {

    public int id;
    public String apply_image;
    public String preview_image;
    /**
     * Boxed, so it is null when unset; isVip returns it as is, null included.
     */
    public Boolean isvip;


    /**
     * Null until getCacheState first runs; toString prints whatever it holds without creating it.
     */
    public MutableStateFlow<Integer> cacheState;

    @NonNull
    @Override
    public MutableStateFlow<Integer> getCacheState() {
        if (this.cacheState == null) {
            this.cacheState = StateFlowKt.MutableStateFlow(0);
        }
        return this.cacheState;
    }

    @Nullable
    @Override
    public Object getKey() {
        // Beans with equal apply images yield equal keys; the key is null when the apply image is
        // unset.
        return this.apply_image;
    }

    @NonNull
    @Override
    public String toString() {
        // hashCode is Object's identity hash here, so two beans with equal fields still print
        // different tags.
        return "MaskMaterialBean@" + this.hashCode() + "{" + "id=" + this.id + ", apply_image='" + this.apply_image + '\'' + ", preview_image='" + this.preview_image + '\'' + ", isvip=" + this.isvip + ", cacheState=" + this.cacheState + '}';
    }

    //*************************get & set**************************

    public String getApplyImage() {
        return apply_image;
    }

    public Boolean isVip() {
        return isvip;
    }

    public int getId() {
        return id;
    }

    public String getPreviewImage() {
        return preview_image;
    }

    public void setApplyImage(String str) {
        apply_image = str;
    }

    public void setId(int i) {
        id = i;
    }

    public void setVip(Boolean bool) {
        isvip = bool;
    }

    public void setPreviewImage(String str) {
        preview_image = str;
    }

    /**
     * Arguments in order: id, apply image, preview image, vip flag.
     */
    public MaskMaterialBean(int i, String str, String str2, Boolean bool) {
        id = i;
        apply_image = str;
        preview_image = str2;
        isvip = bool;
    }

    /**
     * Leaves id at 0 and the other fields null.
     */
    public MaskMaterialBean() {
    }
}
