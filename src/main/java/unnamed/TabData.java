/*
 * An immutable value that pairs an integer tag with a string resource id. It has Kotlin data-class
 * style members: component accessors, copy, value equality, hashing and a readable toString.
 */
package unnamed;

import androidx.annotation.StringRes;
import androidx.compose.runtime.internal.StabilityInferred;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 1)
public final class TabData {
    public static final int STABILITY_VERSION = 0;

    public final int tag;

    public final int textRes;

    public TabData(int tag, @StringRes int textRes) {
        this.tag = tag;
        this.textRes = textRes;
    }

    /**
     * Arguments whose mask bit is set are filled from the source object: bit 1 keeps tag and bit 2
     * keeps textRes. For example, copy$default(t, 7, 0, 2, null) gives tag 7 with t's textRes. The
     * marker argument is ignored.
     */
    public static TabData copy$default(TabData tabData, int tag, int textRes, int mask, Object marker) {
        if ((mask & 1) != 0) {
            tag = tabData.tag;
        }
        if ((mask & 2) != 0) {
            textRes = tabData.textRes;
        }
        return tabData.copy(tag, textRes);
    }

    public final int component1() {
        return this.tag;
    }

    public final int component2() {
        return this.textRes;
    }

    @NotNull
    public final TabData copy(int tag, @StringRes int textRes) {
        return new TabData(tag, textRes);
    }

    public final int getTag() {
        return this.tag;
    }

    public final int getTextRes() {
        return this.textRes;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        return (other instanceof TabData) && this.tag == ((TabData) other).tag && this.textRes == ((TabData) other).textRes;
    }

    @Override
    public int hashCode() {
        // Combines both fields; tag 1 and textRes 2 hash to 1 * 31 + 2 = 33.
        return (Integer.hashCode(this.tag) * 31) + Integer.hashCode(this.textRes);
    }

    @Override
    @NotNull
    public String toString() {
        return "TabData(tag=" + this.tag + ", textRes=" + this.textRes + ")";
    }
}
