/*
 * Option for a save-quality choice: its label is the integer as text, its description comes from a
 * string resource, it gets a DefaultOptionValue marker when selected, and the integer is its
 * payload.
 */
package unnamed;

import com.ralbenex.exporter.R;

public class SaveQualityOption extends GroupItem<Integer> {

    public SaveQualityOption(
            @NonNull StringResolver3 extra,
            int value,
            boolean selected) {
        super(
                extra,
                StringResolver3.Companion.fromString(String.valueOf(value)),
                StringResolver3.Companion.fromResId(R.string.save_quality_description),
                selected ? new DefaultOptionValue() : null,
                value);
    }

    @NonNull
    public SaveQualityOption withSelected(boolean selected) {
        // Builds a fresh option from the current getPrimary() and getPayload() instead of changing
        // this one.
        return new SaveQualityOption(
                getPrimary(),
                getPayload(),
                selected);
    }

}
