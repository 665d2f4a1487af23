/*
 * Holder contract for a nullable ReplacementData value that can be set and read back.
 */
package unnamed;

import org.jetbrains.annotations.Nullable;

public interface DataHolder {

    public void setData(@Nullable ReplacementData replacementData);

    @Nullable
    public ReplacementData getData();

}
