/*
 * Holds one beauty bundle's settings as plain mutable fields and hands them to the render kit in
 * two ways: getModelController gives the controller that loads the model, and buildParams turns
 * the current values into a key-to-value map through LevelValue.createValueMap. Every field except
 * the bundle has a getter and setter that store and return the value as given, so any range rule
 * must be kept by the caller. The bundle is fixed at construction, and buildParams builds its map
 * anew on each call.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.faceunity.core.model.BaseSingleModel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The face beauty values that the renderer reads for one beauty bundle. FaceBeautyParams pushes
 * its values in through applyTo, and LevelSetter writes single values by key. The starting values
 * are the same as FaceBeautyParams' defaults, so an untouched state and untouched params agree.
 * Written in Java so that Kotlin callers can use both the property and the getter/setter form.
 */
public class FaceBeautyState extends BaseSingleModel {
    /**
     * Kept here as well as passed to the superclass, so getBundle returns the constructor's
     * argument without going through BaseSingleModel.
     */
    private final BundleInfo bundle;
    /**
     * Most levels start at 0.0. faceShapeIntensity starts at 1.0, and twelve start at 0.5: chin,
     * forHead, mouth, eyeSpace, eyeRotate, longNose, philtrum, browHeight, browSpace, eyeHeight,
     * browThick and lipThick. For example, a new state reports getChinIntensity() as 0.5 and
     * getNoseIntensity() as 0.0.
     */
    private double blurIntensity = 0.0;
    private double colorIntensity = 0.0;
    private double redIntensity = 0.0;
    private double sharpenIntensity = 0.0;
    private double eyeBrightIntensity = 0.0;
    private double toothIntensity = 0.0;
    private double removePouchIntensity = 0.0;
    private double removeLawPatternIntensity = 0.0;
    private double clarityIntensity = 0.0;
    private double delspotIntensity = 0.0;
    /**
     * The only level that starts at 1.0.
     */
    private double faceShapeIntensity = 1.0;
    private double cheekThinningIntensity = 0.0;
    private double cheekVIntensity = 0.0;
    private double cheekLongIntensity = 0.0;
    private double cheekCircleIntensity = 0.0;
    private double cheekNarrowIntensity = 0.0;
    private double cheekShortIntensity = 0.0;
    private double cheekSmallIntensity = 0.0;
    private double cheekBonesIntensity = 0.0;
    private double lowerJawIntensity = 0.0;
    private double eyeEnlargingIntensity = 0.0;
    /**
     * From here on, 0.5 starts are mixed with 0.0 starts (nose, canthus, smile, eyeCircle, eyeLid,
     * faceThree, changeFrames), so check each line rather than assuming a run of fields shares one
     * default.
     */
    private double chinIntensity = 0.5;
    private double forHeadIntensity = 0.5;
    private double noseIntensity = 0.0;
    private double mouthIntensity = 0.5;
    private double canthusIntensity = 0.0;
    private double eyeSpaceIntensity = 0.5;
    private double eyeRotateIntensity = 0.5;
    private double longNoseIntensity = 0.5;
    private double philtrumIntensity = 0.5;
    private double smileIntensity = 0.0;
    private double eyeCircleIntensity = 0.0;
    private double browHeightIntensity = 0.5;
    private double browSpaceIntensity = 0.5;
    private double eyeLidIntensity = 0.0;
    private double eyeHeightIntensity = 0.5;
    private double browThickIntensity = 0.5;
    private double lipThickIntensity = 0.5;
    private double faceThreeIntensity = 0.0;
    private double changeFramesIntensity = 0.0;
    /**
     * Starts off.
     */
    private boolean enableSkinSeg = false;
    /** The colour filter laid over the beauty result, and how strongly. */
    private String filterName = "origin";
    /**
     * Starts at 0.0 while filterName starts at "origin", so a new state carries no filter
     * strength.
     */
    private double filterIntensity = 0.0;
    /** The source mode of the picture the state applies to; "origin" is the untouched picture. */
    private String source = "origin";
    /**
     * Starts true, so a new state counts as active until setActive(false) is called.
     */
    private boolean active = true;

    /**
     * The same BundleInfo goes to BaseSingleModel and to the final field, and it cannot be
     * replaced afterwards, so one state object serves one bundle for its whole lifetime.
     */
    public FaceBeautyState(@NonNull BundleInfo bundle) {
        super(bundle);
        this.bundle = bundle;
    }

    /** The render kit loads the state through its sticker controller. */
    @NonNull
    @Override
    public BaseEffect2 getModelController() {
        // Looked up through the container on each call instead of stored in a field, so the state
        // keeps no controller reference of its own.
        return AppContainer.getInstance().stickerEffect();
    }

    /** Every level under its LevelSetter key, as the renderer takes it on load. */
    @NonNull
    @Override
    public LinkedHashMap<String, Object> buildParams() {
        // A new LinkedHashMap on each call, so each caller gets its own map, and insertion order
        // keeps the keys in the order in which createValueMap's entry set yields them.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        for (Map.Entry<String, LevelValue> entry : LevelValue.createValueMap(this).entrySet()) {
            // Each entry keeps its key but unwraps the LevelValue with getValue(), so the returned
            // map holds plain values, not LevelValue wrappers.
            params.put(entry.getKey(), entry.getValue().getValue());
        }
        // If createValueMap yields no entries, the result is an empty map, not null.
        return params;
    }

    /**
     * Returns the bundle given to the constructor.
     */
    @NonNull
    public BundleInfo getBundle() {
        return bundle;
    }

    /**
     * Each getter and setter pair in this class reads or writes one field directly, with no
     * clamping, validation or notification. setBlurIntensity(-3.0) and setBlurIntensity(7.5) are
     * both stored as given.
     */
    public double getBlurIntensity() {
        return blurIntensity;
    }

    /**
     * Writes only the field. Nothing in the setter passes the change on to the controller.
     */
    public void setBlurIntensity(double value) {
        blurIntensity = value;
    }

    public double getColorIntensity() {
        return colorIntensity;
    }

    public void setColorIntensity(double value) {
        colorIntensity = value;
    }

    public double getRedIntensity() {
        return redIntensity;
    }

    public void setRedIntensity(double value) {
        redIntensity = value;
    }

    public double getSharpenIntensity() {
        return sharpenIntensity;
    }

    public void setSharpenIntensity(double value) {
        sharpenIntensity = value;
    }

    public double getEyeBrightIntensity() {
        return eyeBrightIntensity;
    }

    public void setEyeBrightIntensity(double value) {
        eyeBrightIntensity = value;
    }

    public double getToothIntensity() {
        return toothIntensity;
    }

    public void setToothIntensity(double value) {
        toothIntensity = value;
    }

    public double getRemovePouchIntensity() {
        return removePouchIntensity;
    }

    public void setRemovePouchIntensity(double value) {
        removePouchIntensity = value;
    }

    public double getRemoveLawPatternIntensity() {
        return removeLawPatternIntensity;
    }

    public void setRemoveLawPatternIntensity(double value) {
        removeLawPatternIntensity = value;
    }

    public double getClarityIntensity() {
        return clarityIntensity;
    }

    public void setClarityIntensity(double value) {
        clarityIntensity = value;
    }

    public double getDelspotIntensity() {
        return delspotIntensity;
    }

    public void setDelspotIntensity(double value) {
        delspotIntensity = value;
    }

    public double getFaceShapeIntensity() {
        return faceShapeIntensity;
    }

    /**
     * The 1.0 start is only a default. This setter accepts 0.0 or any other value like the rest.
     */
    public void setFaceShapeIntensity(double value) {
        faceShapeIntensity = value;
    }

    public double getCheekThinningIntensity() {
        return cheekThinningIntensity;
    }

    public void setCheekThinningIntensity(double value) {
        cheekThinningIntensity = value;
    }

    public double getCheekVIntensity() {
        return cheekVIntensity;
    }

    public void setCheekVIntensity(double value) {
        cheekVIntensity = value;
    }

    public double getCheekLongIntensity() {
        return cheekLongIntensity;
    }

    public void setCheekLongIntensity(double value) {
        cheekLongIntensity = value;
    }

    public double getCheekCircleIntensity() {
        return cheekCircleIntensity;
    }

    public void setCheekCircleIntensity(double value) {
        cheekCircleIntensity = value;
    }

    public double getCheekNarrowIntensity() {
        return cheekNarrowIntensity;
    }

    public void setCheekNarrowIntensity(double value) {
        cheekNarrowIntensity = value;
    }

    public double getCheekShortIntensity() {
        return cheekShortIntensity;
    }

    public void setCheekShortIntensity(double value) {
        cheekShortIntensity = value;
    }

    public double getCheekSmallIntensity() {
        return cheekSmallIntensity;
    }

    public void setCheekSmallIntensity(double value) {
        cheekSmallIntensity = value;
    }

    public double getCheekBonesIntensity() {
        return cheekBonesIntensity;
    }

    public void setCheekBonesIntensity(double value) {
        cheekBonesIntensity = value;
    }

    public double getLowerJawIntensity() {
        return lowerJawIntensity;
    }

    public void setLowerJawIntensity(double value) {
        lowerJawIntensity = value;
    }

    public double getEyeEnlargingIntensity() {
        return eyeEnlargingIntensity;
    }

    public void setEyeEnlargingIntensity(double value) {
        eyeEnlargingIntensity = value;
    }

    public double getChinIntensity() {
        return chinIntensity;
    }

    /**
     * Setting chin to 0.5 restores its starting value. Setting it to 0.0 does not, unlike most
     * levels here, which start at 0.0.
     */
    public void setChinIntensity(double value) {
        chinIntensity = value;
    }

    public double getForHeadIntensity() {
        return forHeadIntensity;
    }

    public void setForHeadIntensity(double value) {
        forHeadIntensity = value;
    }

    public double getNoseIntensity() {
        return noseIntensity;
    }

    public void setNoseIntensity(double value) {
        noseIntensity = value;
    }

    public double getMouthIntensity() {
        return mouthIntensity;
    }

    public void setMouthIntensity(double value) {
        mouthIntensity = value;
    }

    public double getCanthusIntensity() {
        return canthusIntensity;
    }

    public void setCanthusIntensity(double value) {
        canthusIntensity = value;
    }

    public double getEyeSpaceIntensity() {
        return eyeSpaceIntensity;
    }

    public void setEyeSpaceIntensity(double value) {
        eyeSpaceIntensity = value;
    }

    public double getEyeRotateIntensity() {
        return eyeRotateIntensity;
    }

    public void setEyeRotateIntensity(double value) {
        eyeRotateIntensity = value;
    }

    public double getLongNoseIntensity() {
        return longNoseIntensity;
    }

    public void setLongNoseIntensity(double value) {
        longNoseIntensity = value;
    }

    public double getPhiltrumIntensity() {
        return philtrumIntensity;
    }

    public void setPhiltrumIntensity(double value) {
        philtrumIntensity = value;
    }

    public double getSmileIntensity() {
        return smileIntensity;
    }

    public void setSmileIntensity(double value) {
        smileIntensity = value;
    }

    public double getEyeCircleIntensity() {
        return eyeCircleIntensity;
    }

    public void setEyeCircleIntensity(double value) {
        eyeCircleIntensity = value;
    }

    public double getBrowHeightIntensity() {
        return browHeightIntensity;
    }

    public void setBrowHeightIntensity(double value) {
        browHeightIntensity = value;
    }

    public double getBrowSpaceIntensity() {
        return browSpaceIntensity;
    }

    public void setBrowSpaceIntensity(double value) {
        browSpaceIntensity = value;
    }

    public double getEyeLidIntensity() {
        return eyeLidIntensity;
    }

    public void setEyeLidIntensity(double value) {
        eyeLidIntensity = value;
    }

    public double getEyeHeightIntensity() {
        return eyeHeightIntensity;
    }

    public void setEyeHeightIntensity(double value) {
        eyeHeightIntensity = value;
    }

    public double getBrowThickIntensity() {
        return browThickIntensity;
    }

    public void setBrowThickIntensity(double value) {
        browThickIntensity = value;
    }

    public double getLipThickIntensity() {
        return lipThickIntensity;
    }

    public void setLipThickIntensity(double value) {
        lipThickIntensity = value;
    }

    public double getFaceThreeIntensity() {
        return faceThreeIntensity;
    }

    public void setFaceThreeIntensity(double value) {
        faceThreeIntensity = value;
    }

    public double getChangeFramesIntensity() {
        return changeFramesIntensity;
    }

    public void setChangeFramesIntensity(double value) {
        changeFramesIntensity = value;
    }

    /**
     * Named get rather than is, so Kotlin sees this pair as the property enableSkinSeg.
     */
    public boolean getEnableSkinSeg() {
        return enableSkinSeg;
    }

    public void setEnableSkinSeg(boolean value) {
        enableSkinSeg = value;
    }

    /**
     * The annotation only declares nullability: Kotlin callers see String rather than String?, but
     * nothing here checks a Java caller that passes null to the setter.
     */
    @NonNull
    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(@NonNull String value) {
        filterName = value;
    }

    public double getFilterIntensity() {
        return filterIntensity;
    }

    /**
     * Stored apart from filterName: changing the filter name leaves this at its previous value,
     * which is 0.0 on a new state.
     */
    public void setFilterIntensity(double value) {
        filterIntensity = value;
    }

    @NonNull
    public String getSource() {
        return source;
    }

    /**
     * Any string is accepted. Nothing here checks it against known source modes.
     */
    public void setSource(@NonNull String value) {
        source = value;
    }

    /**
     * With the isActive and setActive pair, Kotlin exposes the property as isActive, not active.
     */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean value) {
        active = value;
    }
}
