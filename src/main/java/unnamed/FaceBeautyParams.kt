/*
 * Holds one set of face-beauty intensity levels plus a skin-segmentation switch, and runs every
 * bulk operation on them through one shared table of effect bindings. Each binding in the
 * companion's list ties one constructor property to its FaceBeautyState counterpart, with a
 * neutral value and usually an integer effect type. Reset, merge, the neutral check, comparison
 * and pushing values into a state all walk that list in order. The single-effect getters and
 * setters find a binding through a map keyed by type. RangedEffectSpec converts between a stored
 * Double and a 0..1 fraction by linear mapping over its min..max. The setters and merge raise
 * changeCount only when they really write, while reset always raises it.
 */
package unnamed

import androidx.annotation.FloatRange
import androidx.collection.IntObjectMap
import androidx.collection.MutableIntObjectMap

/**
 * The constructor properties are exactly the fields the binding table covers, and they are what
 * equals, hashCode, toString and copy carry. Every default matches its binding's neutral value:
 * 0.5 for chin, forehead, mouth, eye spacing and the other fields listed at 0.5, 1.0 for
 * faceShapeIntensity, 0.0 elsewhere and false for the switch. So a freshly built instance passes
 * isDefault.
 */
data class FaceBeautyParams(
    var blurIntensity: Double = 0.0,
    var colorIntensity: Double = 0.0,
    var redIntensity: Double = 0.0,
    var sharpenIntensity: Double = 0.0,
    var eyeBrightIntensity: Double = 0.0,
    var toothIntensity: Double = 0.0,
    var removePouchIntensity: Double = 0.0,
    var removeLawPatternIntensity: Double = 0.0,
    var clarityIntensity: Double = 0.0,
    var delspotIntensity: Double = 0.0,
    var faceShapeIntensity: Double = 1.0,
    var cheekThinningIntensity: Double = 0.0,
    var cheekVIntensity: Double = 0.0,
    var cheekLongIntensity: Double = 0.0,
    var cheekCircleIntensity: Double = 0.0,
    var cheekNarrowIntensity: Double = 0.0,
    var cheekShortIntensity: Double = 0.0,
    var cheekSmallIntensity: Double = 0.0,
    var cheekBonesIntensity: Double = 0.0,
    var lowerJawIntensity: Double = 0.0,
    var eyeEnlargingIntensity: Double = 0.0,
    var chinIntensity: Double = 0.5,
    var forHeadIntensity: Double = 0.5,
    var noseIntensity: Double = 0.0,
    var mouthIntensity: Double = 0.5,
    var canthusIntensity: Double = 0.0,
    var eyeSpaceIntensity: Double = 0.5,
    var eyeRotateIntensity: Double = 0.5,
    var longNoseIntensity: Double = 0.5,
    var philtrumIntensity: Double = 0.5,
    var smileIntensity: Double = 0.0,
    var eyeCircleIntensity: Double = 0.0,
    var browHeightIntensity: Double = 0.5,
    var browSpaceIntensity: Double = 0.5,
    var eyeLidIntensity: Double = 0.0,
    var eyeHeightIntensity: Double = 0.5,
    var browThickIntensity: Double = 0.5,
    var lipThickIntensity: Double = 0.5,
    var faceThreeIntensity: Double = 0.0,
    var changeFramesIntensity: Double = 0.0,
    var enableSkinSeg: Boolean = false,
) {
    // This is a body property, not a constructor one, so equals, hashCode, toString and copy all
    // ignore it. Only bumpChangeCount raises it. Assigning one of the public vars directly leaves
    // it unchanged.
    var changeCount: Int = 0

    // Levels FaceBeautyFilter binds by id (0, 204, 206-208, 300, 301, 307) that no effect in EFFECTS
    // carries: they are kept and logged, but not pushed into FaceBeautyState, and isDefault, equals
    // and copy leave them out.
    var smoothIntensity: Double = 0.0
    var skinWhiten: Double = 0.0
    var brightness: Double = 0.0
    var contrast: Double = 0.0
    var saturation: Double = 0.0
    var lipColor: Double = 0.0
    var blush: Double = 0.0
    var darkCircle: Double = 0.0

    // Looks the type up through findDoubleEffect and returns the raw stored Double, without the
    // 0..1 mapping. Take the Boolean switch at 1000: its binding is not a RangedEffectSpec, so it
    // is reported and then !! throws NullPointerException. A type with no binding at all, such as
    // 6, is reported and throws in the same way.
    fun getEffectIntensity(type: Int): Double {
        // The reader lambda reads the property straight off this instance, so the result always
        // agrees with the property getter.
        return findDoubleEffect(type)!!.reader(this)
    }

    // Clamps the value to the binding's range, then writes it only when it differs from the stored
    // value. Only an actual write raises changeCount. Unknown or non-Double types fail as in
    // getEffectIntensity.
    fun setEffectIntensity(type: Int, value: Double) {
        val effect = findDoubleEffect(type)!!
        // For the chin entry (type 12, range 0.0..1.0), 1.4 becomes 1.0 and -0.2 becomes 0.0.
        // Out-of-range input is therefore accepted silently rather than rejected.
        val coerced = value.coerceIn(effect.min, effect.max)
        // The comparison is made after clamping. So sending 1.4 when 1.0 is already stored counts
        // as no change.
        if (effect.reader(this) == coerced) {
            return
        }
        // The writer goes through the binding rather than a named property, so this one method
        // serves all 35 addressable Double fields.
        effect.writer(this, coerced)
        // The counter rises once per effective write, never for a clamped duplicate.
        bumpChangeCount()
    }

    // Uses findEffect rather than findDoubleEffect, so the Boolean entry at 1000 is reachable here
    // through its own evaluate. For a ranged entry, chinIntensity 0.5 over 0.0..1.0 gives 0.5f.
    // @FloatRange is only a lint hint, and nothing here clamps the returned value.
    @FloatRange(from = 0.0, to = 1.0)
    fun getEffectIntensityFloat(type: Int): Float {
        // An unknown type is reported through ErrorLogger inside findEffect, and then !! throws
        // NullPointerException.
        return findEffect(type)!!.evaluate(this)
    }

    // The binding turns the fraction into its own value type and reports whether the field
    // changed. This method only decides whether to raise the counter.
    fun setEffectIntensityFloat(type: Int, @FloatRange(from = 0.0, to = 1.0) value: Float) {
        // For a ranged entry the Float fraction is widened to Double before scaling. 0.25f maps to
        // exactly 0.25, but 0.1f maps to 0.10000000149011612. So writing back a fraction read from
        // a stored 0.1 counts as a change.
        val changed = findEffect(type)!!.applyFraction(this, value)
        // False means the field already held the mapped value, and then changeCount stays as it
        // was.
        if (changed) {
            bumpChangeCount()
        }
    }

    // True when every bound field other than the skin switch equals its binding's neutral value. A
    // fresh instance returns true. Setting chinIntensity to 0.6, or blurIntensity to 0.01, makes
    // it false.
    fun isDefault(): Boolean {
        val effects = EFFECTS
        // The walk follows the table order, so the first non-neutral field found decides the
        // result.
        for (spec in effects) {
            // The skin segmentation switch (type 1000) does not count here
            if (spec.type != 1000) {
                // Uses the binding's equals-based check, so 0.5 must match exactly. A value
                // computed as 0.49999999999999994 is not neutral.
                if (!spec.isDefault(this)) {
                    // Returns early, so later bindings are not read once one is off its neutral
                    // value.
                    return false
                }
            }
        }
        return true
    }

    // Called by setEffectIntensity, setEffectIntensityFloat, applyAllEffects and mergeFrom. Being
    // public, other code can mark a change as well. Int arithmetic wraps past Int.MAX_VALUE.
    fun bumpChangeCount() {
        changeCount++
    }

    // Walks the table but skips any binding whose field in other is at its neutral value, so only
    // the fields where other is non-neutral take part. The skin switch is included whenever other
    // has it on.
    fun differsFrom(other: FaceBeautyParams): Boolean {
        val effects = EFFECTS
        for (spec in effects) {
            if (!spec.isDefault(other)) {
                // The comparison uses equals on the field values of this instance and other, so
                // 0.3 and 0.30000000000000004 count as different.
                if (spec.differsFrom(this, other)) {
                    return false
                }
            }
        }
        return true
    }

    // Each binding's one-argument applyValue writes that binding's neutral value. So this puts
    // every bound field, the skin switch included, back to its constructor default. The levels
    // declared in the class body are not touched.
    fun applyAllEffects() {
        val effects = EFFECTS
        for (spec in effects) {
            // Each call compares first and writes only if needed, but its result is ignored here.
            spec.applyValue(this)
        }
        // changeCount rises once even when every field was already neutral. This differs from
        // mergeFrom, which raises it only on a real change.
        bumpChangeCount()
    }

    // Copies every bound field from other into this, neutral values and the skin switch included.
    // Afterwards the two instances are equal under equals, while changeCount and the body-declared
    // levels keep their own values. Returns true if at least one field was rewritten.
    fun mergeFrom(other: FaceBeautyParams): Boolean {
        var changed = false
        val effects = EFFECTS
        for (spec in effects) {
            // mergeInto takes the source first and the target second, so other is read and this is
            // written. Swapping the arguments would copy in the opposite direction.
            if (spec.mergeInto(other, this)) {
                // The loop keeps going after the first change, so every field gets merged, not
                // just those up to the first difference.
                changed = true
            }
        }
        // One bump for the whole merge. A merge that rewrites five fields still adds 1 to
        // changeCount.
        if (changed) {
            bumpChangeCount()
        }
        return changed
    }

    /** Copies all values and keeps the change counter. */
    fun duplicate(): FaceBeautyParams {
        // copy() builds the new instance from constructor properties only, so its changeCount
        // starts at 0.
        val copied = copy()
        // Restores the counter so the duplicate reports the same edit count as the source.
        copied.changeCount = changeCount
        return copied
    }

    /** Applies every effect to the state; true if any of them reported a change. */
    fun applyTo(state: FaceBeautyState): Boolean {
        // Pushes every bound field into the given state and reports whether anything in the state
        // was rewritten. This instance is only read, so its changeCount does not move.
        var changed = false
        val effects = EFFECTS
        for (spec in effects) {
            // Each binding reads the state first and writes only a differing value. It keeps going
            // after the first change, so the state ends up matching this instance in every bound
            // field.
            if (spec.applyTo(this, state)) {
                changed = true
            }
        }
        // False means the state already held all these values, so nothing was written.
        return changed
    }

    // Replaces the data-class equals with the same set of constructor properties, checked in
    // constructor order. Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0,
    // which matches Double.hashCode below, so equal instances always hash alike.
    override fun equals(other: Any?): Boolean {
        // Identity shortcut; also covers comparing an instance with itself when a field holds NaN.
        if (this === other) {
            return true
        }
        // Null or any other type is unequal. A subclass instance cannot occur because a data class
        // is final.
        if (other !is FaceBeautyParams) {
            return false
        }
        // The first differing field ends the check, so the remaining comparisons are skipped.
        if (java.lang.Double.compare(this.blurIntensity, other.blurIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(this.colorIntensity, other.colorIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(this.redIntensity, other.redIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(this.sharpenIntensity, other.sharpenIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(this.eyeBrightIntensity, other.eyeBrightIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(this.toothIntensity, other.toothIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(this.removePouchIntensity, other.removePouchIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(this.removeLawPatternIntensity, other.removeLawPatternIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(this.clarityIntensity, other.clarityIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(this.delspotIntensity, other.delspotIntensity) != 0) {
            return false
        }
        // faceShapeIntensity defaults to 1.0 rather than 0.0, but the comparison is the same exact
        // match.
        if (java.lang.Double.compare(this.faceShapeIntensity, other.faceShapeIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(this.cheekThinningIntensity, other.cheekThinningIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(this.cheekVIntensity, other.cheekVIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(this.cheekLongIntensity, other.cheekLongIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(this.cheekCircleIntensity, other.cheekCircleIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(this.cheekNarrowIntensity, other.cheekNarrowIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(this.cheekShortIntensity, other.cheekShortIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(this.cheekSmallIntensity, other.cheekSmallIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(this.cheekBonesIntensity, other.cheekBonesIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(this.lowerJawIntensity, other.lowerJawIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(this.eyeEnlargingIntensity, other.eyeEnlargingIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(this.chinIntensity, other.chinIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(this.forHeadIntensity, other.forHeadIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(this.noseIntensity, other.noseIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(this.mouthIntensity, other.mouthIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(this.canthusIntensity, other.canthusIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(this.eyeSpaceIntensity, other.eyeSpaceIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(this.eyeRotateIntensity, other.eyeRotateIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(this.longNoseIntensity, other.longNoseIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(this.philtrumIntensity, other.philtrumIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(this.smileIntensity, other.smileIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(this.eyeCircleIntensity, other.eyeCircleIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(this.browHeightIntensity, other.browHeightIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(this.browSpaceIntensity, other.browSpaceIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(this.eyeLidIntensity, other.eyeLidIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(this.eyeHeightIntensity, other.eyeHeightIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(this.browThickIntensity, other.browThickIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(this.lipThickIntensity, other.lipThickIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(this.faceThreeIntensity, other.faceThreeIntensity) != 0) {
            return false
        }
        if (java.lang.Double.compare(
                this.changeFramesIntensity,
                other.changeFramesIntensity
            ) != 0
        ) {
            return false
        }
        // The Boolean switch is compared directly; it is the only non-Double property.
        if (this.enableSkinSeg != other.enableSkinSeg) {
            return false
        }
        // Every constructor property matched. changeCount and the body-declared levels are never
        // compared, so two instances with different counters are still equal.
        return true
    }

    // Folds each constructor property, in the same order as equals, into a running Int with
    // multiplier 31, starting from the first field's hash. Overflow wraps silently. Every property
    // is a mutable var, so an instance edited after being stored as a HashMap key or in a HashSet
    // will hash to a different bucket and no longer be found.
    override fun hashCode(): Int {
        // Double.hashCode mixes the high and low halves of the IEEE bit pattern. So 0.0 and -0.0
        // hash differently, in line with equals.
        var result = java.lang.Double.hashCode(blurIntensity)
        result = result * 31 + java.lang.Double.hashCode(colorIntensity)
        result = result * 31 + java.lang.Double.hashCode(redIntensity)
        result = result * 31 + java.lang.Double.hashCode(sharpenIntensity)
        result = result * 31 + java.lang.Double.hashCode(eyeBrightIntensity)
        result = result * 31 + java.lang.Double.hashCode(toothIntensity)
        result = result * 31 + java.lang.Double.hashCode(removePouchIntensity)
        result = result * 31 + java.lang.Double.hashCode(removeLawPatternIntensity)
        result = result * 31 + java.lang.Double.hashCode(clarityIntensity)
        result = result * 31 + java.lang.Double.hashCode(delspotIntensity)
        result = result * 31 + java.lang.Double.hashCode(faceShapeIntensity)
        result = result * 31 + java.lang.Double.hashCode(cheekThinningIntensity)
        result = result * 31 + java.lang.Double.hashCode(cheekVIntensity)
        result = result * 31 + java.lang.Double.hashCode(cheekLongIntensity)
        result = result * 31 + java.lang.Double.hashCode(cheekCircleIntensity)
        result = result * 31 + java.lang.Double.hashCode(cheekNarrowIntensity)
        result = result * 31 + java.lang.Double.hashCode(cheekShortIntensity)
        result = result * 31 + java.lang.Double.hashCode(cheekSmallIntensity)
        result = result * 31 + java.lang.Double.hashCode(cheekBonesIntensity)
        result = result * 31 + java.lang.Double.hashCode(lowerJawIntensity)
        result = result * 31 + java.lang.Double.hashCode(eyeEnlargingIntensity)
        result = result * 31 + java.lang.Double.hashCode(chinIntensity)
        result = result * 31 + java.lang.Double.hashCode(forHeadIntensity)
        result = result * 31 + java.lang.Double.hashCode(noseIntensity)
        result = result * 31 + java.lang.Double.hashCode(mouthIntensity)
        result = result * 31 + java.lang.Double.hashCode(canthusIntensity)
        result = result * 31 + java.lang.Double.hashCode(eyeSpaceIntensity)
        result = result * 31 + java.lang.Double.hashCode(eyeRotateIntensity)
        result = result * 31 + java.lang.Double.hashCode(longNoseIntensity)
        result = result * 31 + java.lang.Double.hashCode(philtrumIntensity)
        result = result * 31 + java.lang.Double.hashCode(smileIntensity)
        result = result * 31 + java.lang.Double.hashCode(eyeCircleIntensity)
        result = result * 31 + java.lang.Double.hashCode(browHeightIntensity)
        result = result * 31 + java.lang.Double.hashCode(browSpaceIntensity)
        result = result * 31 + java.lang.Double.hashCode(eyeLidIntensity)
        result = result * 31 + java.lang.Double.hashCode(eyeHeightIntensity)
        result = result * 31 + java.lang.Double.hashCode(browThickIntensity)
        result = result * 31 + java.lang.Double.hashCode(lipThickIntensity)
        result = result * 31 + java.lang.Double.hashCode(faceThreeIntensity)
        result = result * 31 + java.lang.Double.hashCode(changeFramesIntensity)
        // Boolean.hashCode gives 1231 for true and 1237 for false.
        result = result * 31 + java.lang.Boolean.hashCode(enableSkinSeg)
        return result
    }

    // Prints the constructor properties only, in constructor order; changeCount and the
    // body-declared levels are left out.
    override fun toString(): String {
        return "FaceBeautyParams(blurIntensity=" + blurIntensity + ", colorIntensity=" + colorIntensity + ", redIntensity=" + redIntensity + ", sharpenIntensity=" + sharpenIntensity + ", eyeBrightIntensity=" + eyeBrightIntensity + ", toothIntensity=" + toothIntensity + ", removePouchIntensity=" + removePouchIntensity + ", removeLawPatternIntensity=" + removeLawPatternIntensity + ", clarityIntensity=" + clarityIntensity + ", delspotIntensity=" + delspotIntensity + ", faceShapeIntensity=" + faceShapeIntensity + ", cheekThinningIntensity=" + cheekThinningIntensity + ", cheekVIntensity=" + cheekVIntensity + ", cheekLongIntensity=" + cheekLongIntensity + ", cheekCircleIntensity=" + cheekCircleIntensity + ", cheekNarrowIntensity=" + cheekNarrowIntensity + ", cheekShortIntensity=" + cheekShortIntensity + ", cheekSmallIntensity=" + cheekSmallIntensity + ", cheekBonesIntensity=" + cheekBonesIntensity + ", lowerJawIntensity=" + lowerJawIntensity + ", eyeEnlargingIntensity=" + eyeEnlargingIntensity + ", chinIntensity=" + chinIntensity + ", forHeadIntensity=" + forHeadIntensity + ", noseIntensity=" + noseIntensity + ", mouthIntensity=" + mouthIntensity + ", canthusIntensity=" + canthusIntensity + ", eyeSpaceIntensity=" + eyeSpaceIntensity + ", eyeRotateIntensity=" + eyeRotateIntensity + ", longNoseIntensity=" + longNoseIntensity + ", philtrumIntensity=" + philtrumIntensity + ", smileIntensity=" + smileIntensity + ", eyeCircleIntensity=" + eyeCircleIntensity + ", browHeightIntensity=" + browHeightIntensity + ", browSpaceIntensity=" + browSpaceIntensity + ", eyeLidIntensity=" + eyeLidIntensity + ", eyeHeightIntensity=" + eyeHeightIntensity + ", browThickIntensity=" + browThickIntensity + ", lipThickIntensity=" + lipThickIntensity + ", faceThreeIntensity=" + faceThreeIntensity + ", changeFramesIntensity=" + changeFramesIntensity + ", enableSkinSeg=" + enableSkinSeg + ")"
    }

    // Shared by every instance. The binding table is built once, when the companion is first
    // initialised, and this code does not change it afterwards.
    companion object {
        /**
         * The ordered table every bulk operation walks: 41 entries, 40 ranged Double bindings
         * followed by one Boolean binding for the skin switch.
         */
        private val EFFECTS: List<EffectSpec<out Any>>
        /**
         * Index used by the single-effect accessors. It holds 36 entries because the five bindings
         * with type -1 are left out.
         */
        private val EFFECTS_BY_TYPE: IntObjectMap<EffectSpec<*>>

        /**
         * EFFECTS must be assigned before EFFECTS_BY_TYPE because the map is filled from the list.
         * The five type -1 entries carry min and max of -1.0, but they are only reached by the
         * bulk operations, and none of those read min or max.
         */
        init {
            // Each ranged entry: params reader, params writer, state reader, state writer,
            // default value, effect type (-1 = not addressable by type), min, max
            EFFECTS = listOf<EffectSpec<out Any>>(
                RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.blurIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.blurIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.blurIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.blurIntensity = value
                    },
                    0.0,
                    0,
                    0.0,
                    1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.colorIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.colorIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.colorIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.colorIntensity = value
                    },
                    0.0,
                    1,
                    0.0,
                    1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.redIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.redIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.redIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.redIntensity = value
                    },
                    0.0,
                    3,
                    0.0,
                    1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.sharpenIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.sharpenIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.sharpenIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.sharpenIntensity = value
                    },
                    0.0,
                    2,
                    0.0,
                    1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.eyeBrightIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.eyeBrightIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.eyeBrightIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.eyeBrightIntensity = value
                    },
                    0.0,
                    19,
                    0.0,
                    1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.toothIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.toothIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.toothIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.toothIntensity = value
                    },
                    0.0,
                    25,
                    0.0,
                    1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.removePouchIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.removePouchIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.removePouchIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.removePouchIntensity = value
                    },
                    0.0,
                    4,
                    0.0,
                    1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.removeLawPatternIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.removeLawPatternIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.removeLawPatternIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.removeLawPatternIntensity = value
                    },
                    0.0,
                    5,
                    0.0,
                    1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.clarityIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.clarityIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.clarityIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.clarityIntensity = value
                    },
                    0.0,
                    35,
                    0.0,
                    1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.delspotIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.delspotIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.delspotIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.delspotIntensity = value
                    },
                    0.0,
                    -1,
                    -1.0,
                    -1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.faceShapeIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.faceShapeIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.faceShapeIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.faceShapeIntensity = value
                    },
                    1.0,
                    -1,
                    -1.0,
                    -1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.cheekThinningIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.cheekThinningIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.cheekThinningIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.cheekThinningIntensity = value
                    },
                    0.0,
                    10,
                    0.0,
                    1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.cheekVIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.cheekVIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.cheekVIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.cheekVIntensity = value
                    },
                    0.0,
                    7,
                    0.0,
                    1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.cheekLongIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.cheekLongIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.cheekLongIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.cheekLongIntensity = value
                    },
                    0.0,
                    -1,
                    -1.0,
                    -1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.cheekCircleIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.cheekCircleIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.cheekCircleIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.cheekCircleIntensity = value
                    },
                    0.0,
                    -1,
                    -1.0,
                    -1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.cheekNarrowIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.cheekNarrowIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.cheekNarrowIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.cheekNarrowIntensity = value
                    },
                    0.0,
                    8,
                    0.0,
                    1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.cheekShortIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.cheekShortIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.cheekShortIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.cheekShortIntensity = value
                    },
                    0.0,
                    29,
                    0.0,
                    1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.cheekSmallIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.cheekSmallIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.cheekSmallIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.cheekSmallIntensity = value
                    },
                    0.0,
                    9,
                    0.0,
                    1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.cheekBonesIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.cheekBonesIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.cheekBonesIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.cheekBonesIntensity = value
                    },
                    0.0,
                    13,
                    0.0,
                    1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.lowerJawIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.lowerJawIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.lowerJawIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.lowerJawIntensity = value
                    },
                    0.0,
                    14,
                    0.0,
                    1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.eyeEnlargingIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.eyeEnlargingIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.eyeEnlargingIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.eyeEnlargingIntensity = value
                    },
                    0.0,
                    15,
                    0.0,
                    1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.chinIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.chinIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.chinIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.chinIntensity = value
                    },
                    0.5,
                    12,
                    0.0,
                    1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.forHeadIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.forHeadIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.forHeadIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.forHeadIntensity = value
                    },
                    0.5,
                    11,
                    0.0,
                    1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.noseIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.noseIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.noseIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.noseIntensity = value
                    },
                    0.0,
                    21,
                    0.0,
                    1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.mouthIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.mouthIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.mouthIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.mouthIntensity = value
                    },
                    0.5,
                    23,
                    0.0,
                    1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.canthusIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.canthusIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.canthusIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.canthusIntensity = value
                    },
                    0.0,
                    16,
                    0.0,
                    1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.eyeSpaceIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.eyeSpaceIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.eyeSpaceIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.eyeSpaceIntensity = value
                    },
                    0.5,
                    17,
                    0.0,
                    1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.eyeRotateIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.eyeRotateIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.eyeRotateIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.eyeRotateIntensity = value
                    },
                    0.5,
                    18,
                    0.0,
                    1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.longNoseIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.longNoseIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.longNoseIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.longNoseIntensity = value
                    },
                    0.5,
                    20,
                    0.0,
                    1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.philtrumIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.philtrumIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.philtrumIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.philtrumIntensity = value
                    },
                    0.5,
                    22,
                    0.0,
                    1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.smileIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.smileIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.smileIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.smileIntensity = value
                    },
                    0.0,
                    24,
                    0.0,
                    1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.eyeCircleIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.eyeCircleIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.eyeCircleIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.eyeCircleIntensity = value
                    },
                    0.0,
                    26,
                    0.0,
                    1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.browHeightIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.browHeightIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.browHeightIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.browHeightIntensity = value
                    },
                    0.5,
                    27,
                    0.0,
                    1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.browSpaceIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.browSpaceIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.browSpaceIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.browSpaceIntensity = value
                    },
                    0.5,
                    28,
                    0.0,
                    1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.eyeLidIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.eyeLidIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.eyeLidIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.eyeLidIntensity = value
                    },
                    0.0,
                    30,
                    0.0,
                    1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.eyeHeightIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.eyeHeightIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.eyeHeightIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.eyeHeightIntensity = value
                    },
                    0.5,
                    31,
                    0.0,
                    1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.browThickIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.browThickIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.browThickIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.browThickIntensity = value
                    },
                    0.5,
                    32,
                    0.0,
                    1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.lipThickIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.lipThickIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.lipThickIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.lipThickIntensity = value
                    },
                    0.5,
                    33,
                    0.0,
                    1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.faceThreeIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.faceThreeIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.faceThreeIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.faceThreeIntensity = value
                    },
                    0.0,
                    34,
                    0.0,
                    1.0
                ), RangedEffectSpec(
                    { params: FaceBeautyParams ->
                        params.changeFramesIntensity
                    },
                    { params: FaceBeautyParams, value: Double ->
                        params.changeFramesIntensity = value
                    },
                    { state: FaceBeautyState ->
                        state.changeFramesIntensity
                    },
                    { state: FaceBeautyState, value: Double ->
                        state.changeFramesIntensity = value
                    },
                    0.0,
                    -1,
                    -1.0,
                    -1.0
                ), BooleanBinding(
                    { params: FaceBeautyParams ->
                        params.enableSkinSeg
                    },
                    { params: FaceBeautyParams, value: Boolean ->
                        params.enableSkinSeg = value
                    },
                    { state: FaceBeautyState ->
                        state.enableSkinSeg
                    },
                    { state: FaceBeautyState, value: Boolean ->
                        state.enableSkinSeg = value
                    },
                    false,
                    1000
                )
            )
            // Built as a MutableIntObjectMap and stored as the read-only IntObjectMap view. The
            // addressable types are 0 to 35 except 6, plus 1000. No type appears twice, so no
            // entry overwrites another.
            EFFECTS_BY_TYPE = MutableIntObjectMap<EffectSpec<*>>().also { map ->
                EFFECTS.forEach { spec ->
                    if (spec.type != -1) {
                        // Only non-negative markers get in, so looking up -1 is reported as
                        // unsupported instead of landing on one of the five unaddressable
                        // bindings.
                        map[spec.type] = spec
                    }
                }
            }
        }

        /**
         * Returns the binding for a type, or null. On a miss it reports through ErrorLogger first,
         * so every failed lookup is logged before the callers' !! throws.
         */
        private fun findEffect(type: Int): EffectSpec<*>? {
            val effect = EFFECTS_BY_TYPE[type]
            if (effect != null) {
                return effect
            }
            // The message and the offending type are passed as separate arguments rather than
            // joined into one string.
            ErrorLogger.report(
                "Unsupported effect type: ",
                type
            )
            return null
        }

        /**
         * Narrows findEffect's result to a RangedEffectSpec. An unknown type is reported twice,
         * once by findEffect and once here. A known non-Double binding such as 1000 is reported
         * once, here.
         */
        private fun findDoubleEffect(type: Int): RangedEffectSpec? {
            val effect: EffectSpec<*>? = findEffect(type)
            // The is-check also covers a null result from findEffect, yielding null without a
            // separate null test.
            val ranged: RangedEffectSpec? = if (effect is RangedEffectSpec) effect else null
            if (ranged != null) {
                return ranged
            }
            ErrorLogger.report(
                "Unsupported double effect type: ",
                type
            )
            return null
        }
    }
}

/**
 * One FaceBeautyParams field with its FaceBeautyState counterpart: how to read and write both,
 * its neutral value and its effect type (-1 = not addressable by type).
 */
abstract class EffectSpec<T> {
    /**
     * Reads the bound field from a params instance. applyValue, isDefault, differsFrom and
     * mergeInto all go through it.
     */
    abstract val paramGetter: (FaceBeautyParams) -> T
    /**
     * Writes the bound field. Within this class it is only called from applyValue, after a
     * mismatch has been found.
     */
    abstract val paramSetter: (FaceBeautyParams, T) -> Unit
    /**
     * Read side of the state counterpart, used by applyTo to skip writes that would change
     * nothing.
     */
    abstract val targetGetter: (FaceBeautyState) -> T
    /**
     * Write side of the state counterpart. It receives the params value unchanged, with no
     * clamping or mapping.
     */
    abstract val targetSetter: (FaceBeautyState, T) -> Unit
    /**
     * The value that applyValue(p) restores and that isDefault compares against. For every entry
     * in the table it equals the constructor default of its field.
     */
    abstract val neutralValue: T
    /**
     * Key into EFFECTS_BY_TYPE. The value -1 keeps the binding out of the map, so it is reachable
     * only through the bulk operations.
     */
    abstract val type: Int

    /** The field of [p] as a 0..1 fraction. */
    @FloatRange(from = 0.0, to = 1.0)
    abstract fun evaluate(p: FaceBeautyParams): Float

    /** Writes the value for [fraction]; true when the field changed. */
    abstract fun applyFraction(p: FaceBeautyParams, @FloatRange(from = 0.0, to = 1.0) fraction: Float): Boolean

    /** Writes [value] into [p]; true when the field changed. */
    fun applyValue(p: FaceBeautyParams, value: T): Boolean {
        // T is generic, so == calls equals on the boxed values. For Double this means NaN equals
        // NaN and 0.0 differs from -0.0, the same rules as FaceBeautyParams.equals.
        if (paramGetter(p) == value) return false
        // Writing only after a mismatch keeps the Boolean result accurate, and callers use that
        // result to decide whether to raise changeCount.
        paramSetter(p, value)
        return true
    }

    /** Puts the field of [p] back to the neutral value. */
    fun applyValue(p: FaceBeautyParams): Boolean = applyValue(p, neutralValue)

    /**
     * Exact equals match. A Double field at 0.5000001 is not neutral even though it looks neutral
     * on screen.
     */
    fun isDefault(p: FaceBeautyParams): Boolean = paramGetter(p) == neutralValue

    /**
     * Compares one field across two params instances by equals; the state is not involved.
     */
    fun differsFrom(p: FaceBeautyParams, other: FaceBeautyParams): Boolean = paramGetter(p) != paramGetter(other)

    /** Copies the field of [source] into [target]; true when [target] changed. */
    fun mergeInto(source: FaceBeautyParams, target: FaceBeautyParams): Boolean = applyValue(target, paramGetter(source))

    /** Pushes the field of [p] into [state]; true when the state changed. */
    fun applyTo(p: FaceBeautyParams, state: FaceBeautyState): Boolean {
        // The params value is read once and used both for the comparison and for the write.
        val value = paramGetter(p)
        // An unchanged state field is neither rewritten nor counted in applyTo's result.
        if (targetGetter(state) == value) return false
        targetSetter(state, value)
        return true
    }
}

/**
 * A Double effect bounded by [min]..[max]; fractions map linearly onto that range.
 */
data class RangedEffectSpec(
    val reader: (FaceBeautyParams) -> Double,
    val writer: (FaceBeautyParams, Double) -> Unit,
    val stateReader: (FaceBeautyState) -> Double,
    val stateWriter: (FaceBeautyState, Double) -> Unit,
    override val neutralValue: Double,
    override val type: Int,
    val min: Double,
    val max: Double
) : EffectSpec<Double>() {
    /**
     * These overrides just hand back the constructor lambdas. The data-class equals and hashCode
     * include those lambdas as well as the numbers, so two specs built from separate lambda
     * literals compare unequal.
     */
    override val paramGetter: (FaceBeautyParams) -> Double get() = reader
    override val paramSetter: (FaceBeautyParams, Double) -> Unit get() = writer
    override val targetGetter: (FaceBeautyState) -> Double get() = stateReader
    override val targetSetter: (FaceBeautyState, Double) -> Unit get() = stateWriter

    /**
     * Linear position of the stored value within min..max: with min 0.0 and max 1.0, a stored 0.3
     * gives 0.3f. The result is not clamped, so a value put outside the range by assigning the
     * property directly yields a fraction outside 0..1.
     */
    @FloatRange(from = 0.0, to = 1.0)
    override fun evaluate(p: FaceBeautyParams): Float = ((reader(p) - min) / (max - min)).toFloat()

    /**
     * Inverse of evaluate: min + fraction * (max - min), clamped so that 1.2f still gives max and
     * -0.1f gives min. applyValue then decides whether the field really changed.
     */
    override fun applyFraction(p: FaceBeautyParams, @FloatRange(from = 0.0, to = 1.0) fraction: Float): Boolean =
        applyValue(p, (min + fraction * (max - min)).coerceIn(min, max))
}
