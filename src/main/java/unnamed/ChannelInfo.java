/*
 * Contract exposing a version name, flavor and channel, each declared non-null, plus an enabled
 * flag.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public interface ChannelInfo {

    @NotNull
    String getVersionName();

    @NotNull
    String getFlavor();

    @NotNull
    String getChannel();

    boolean isEnabled();
}
