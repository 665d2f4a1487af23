/*
 * Immutable pairing of a non-null value with a name. Its string form is built by formatLabel,
 * which toString returns.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

@StabilityInferred(parameters = 0)
public final class NamedValue {

    public static final int $stable = 8;

    @NonNull
    public final Object value;

    @NonNull
    public final String name;

    public NamedValue(@NonNull Object value, @NonNull String name) {
        Intrinsics.checkNotNullParameter(value, "value");
        Intrinsics.checkNotNullParameter(name, "name");
        this.value = value;
        this.name = name;
    }

    @NonNull
    public final Object getValue() {
        return this.value;
    }

    @NonNull
    public final String getName() {
        return this.name;
    }

    /**
     * A blank name, meaning empty or whitespace only, drops the prefix: value 5 with name "w"
     * gives "w_5", but with name " " gives "5".
     */
    public final String formatLabel() {
        if (StringsKt.isBlank(this.name)) {
            return this.value.toString();
        }
        return this.name + "_" + this.value;
    }

    @Override
    @NonNull
    public String toString() {
        return formatLabel();
    }
}
