/*
 * Holds body-slimming strengths as doubles plus a debug flag for a BaseSingleModel whose
 * controller is the body controller. Each setter stores its value and sends only that one key
 * through updateAttributes, while buildParams produces the full set of keys in a fixed order. The
 * setter keys match the buildParams keys exactly, so any rename must happen in both places.
 */
package unnamed;

import com.faceunity.core.model.BaseSingleModel;

import java.util.LinkedHashMap;

public final class BodySlimModel extends BaseSingleModel {
    public double bodySlimStrength;

    public double headSlim;

    public double hipSlimStrength;

    public double legSlim;

    public double legSlimStrength;

    public double shoulderSlimStrength;

    public double waistSlimStrength;
    public boolean debugEnabled = false;

    public final double getBodySlimStrength() {
        return this.bodySlimStrength;
    }

    public final double getHipSlimStrength() {
        return this.hipSlimStrength;
    }

    public final double getLegSlim() {
        return this.legSlim;
    }

    public final double getLegSlimStrength() {
        return this.legSlimStrength;
    }

    public final double getShoulderSlimStrength() {
        return this.shoulderSlimStrength;
    }

    public final double getWaistSlimStrength() {
        return this.waistSlimStrength;
    }

    public BodySlimModel(@NonNull2 BundleInfo bundleInfo) {
        super(bundleInfo);
        // Every strength starts at 0.0 except shoulderSlimStrength, which starts at 0.5. Only the
        // field is set here; no updateAttributes call is made.
        this.shoulderSlimStrength = 0.5d;
    }

    @Override
    @NonNull2
    public StateRestorer getModelController() {
        // The controller is looked up from the AppContainer singleton on each call rather than
        // stored in the model.
        return AppContainer.Companion.getInstance().getBodyController();
    }

    public final boolean isDebugEnabled() {
        return this.debugEnabled;
    }

    public final void setDebugEnabled(boolean z) {
        this.debugEnabled = z;
        // The flag goes out as 1 or 0 rather than as a boolean, the same encoding buildParams
        // uses.
        updateAttributes("Debug", Integer.valueOf(z ? 1 : 0));
    }

    public final void setBodySlimStrength(double d) {
        // There is no range check, so any double, whether negative or above 1, is stored and sent
        // as given.
        this.bodySlimStrength = d;
        updateAttributes("BodySlimStrength", Double.valueOf(d));
    }

    public final void setLegSlimStrength(double d) {
        this.legSlimStrength = d;
        updateAttributes("LegSlimStrength", Double.valueOf(d));
    }

    public final void setWaistSlimStrength(double d) {
        this.waistSlimStrength = d;
        updateAttributes("WaistSlimStrength", Double.valueOf(d));
    }

    public final void setShoulderSlimStrength(double d) {
        this.shoulderSlimStrength = d;
        updateAttributes("ShoulderSlimStrength", Double.valueOf(d));
    }

    public final void setHipSlimStrength(double d) {
        this.hipSlimStrength = d;
        updateAttributes("HipSlimStrength", Double.valueOf(d));
    }

    public final void setHeadSlim(double d) {
        this.headSlim = d;
        updateAttributes("HeadSlim", Double.valueOf(d));
    }

    public final double getHeadSlim() {
        return this.headSlim;
    }

    public final void setLegSlim(double d) {
        this.legSlim = d;
        updateAttributes("LegSlim", Double.valueOf(d));
    }

    @Override
    @NonNull2
    public LinkedHashMap<String, Object> buildParams() {
        LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<>();
        // clearSlim is put first with the value 1 on every build, ahead of the current values, and
        // the LinkedHashMap keeps this insertion order for whoever reads the map.
        linkedHashMap.put("clearSlim", 1);
        linkedHashMap.put("Debug", Integer.valueOf(this.debugEnabled ? 1 : 0));
        linkedHashMap.put("BodySlimStrength", Double.valueOf(this.bodySlimStrength));
        linkedHashMap.put("LegSlimStrength", Double.valueOf(this.legSlimStrength));
        linkedHashMap.put("WaistSlimStrength", Double.valueOf(this.waistSlimStrength));
        linkedHashMap.put("ShoulderSlimStrength", Double.valueOf(this.shoulderSlimStrength));
        linkedHashMap.put("HipSlimStrength", Double.valueOf(this.hipSlimStrength));
        linkedHashMap.put("HeadSlim", Double.valueOf(this.headSlim));
        linkedHashMap.put("LegSlim", Double.valueOf(this.legSlim));
        return linkedHashMap;
    }
}
