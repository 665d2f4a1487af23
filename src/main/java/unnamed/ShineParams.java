/*
 * Filter module that holds a second shine amount and a second color next to the first ones from
 * FilterModule, and flattens all of them into one ordered map. buildParams produces the full set.
 * Each setter stores its value and pushes just that one entry through updateAttributes.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class ShineParams extends FilterModule {
    public double shine1;
    @Nullable
    public ColorLabData color1;

    public ShineParams(@NonNull BundleInfo bundle) {
        super(bundle);
        // super(bundle) runs first, so this null check on bundle fires only after the parent
        // constructor has run.
        bundle.getClass();
    }

    @Override
    @NonNull
    public LinkedHashMap<String, Object> buildParams() {
        // Insertion order fixes the key order: Index, Strength, Shine0, Shine1, then the Col0 and
        // Col1 entries when present.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("Index", this.getIndex());
        params.put("Strength", this.getStrength());
        // Keys must match exactly, including their trailing spaces; setShine1 sends the same
        // Shine1 key.
        params.put("Shine0  ", this.getShine0());
        params.put("Shine1  ", this.shine1);
        ColorLabData color0 = this.getColor0();
        // A null color adds no entries, so with both colors null the map holds only the four
        // scalar keys.
        if (color0 != null) {
            color0.putLabValues("Col0", params);
        }

        ColorLabData color1 = this.color1;
        if (color1 != null) {
            color1.putLabValues("Col1", params);
        }

        return params;
    }

    @Nullable
    public final ColorLabData getColor1() {
        return this.color1;
    }

    public final double getShine1() {
        return this.shine1;
    }

    public final void setColor1(@Nullable ColorLabData value) {
        // Null is ignored, so a color cannot be cleared through this setter.
        if (value == null) {
            return;
        }

        this.color1 = value;
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        value.putLabValues("Col1", params);
        this.updateAttributes("Col1", params);
    }

    public final void setShine1(double value) {
        this.shine1 = value;
        this.updateAttributes("Shine1  ", Double.valueOf(value));
    }
}
