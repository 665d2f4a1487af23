/*
 * Exposes a timestamp and a non-null map of named snapshot entries.
 */
package unnamed;

import java.util.Map;
import org.jetbrains.annotations.NotNull;

public interface Snapshot2 {
    long getTimestamp();
    @NotNull
    Map<String, SnapshotEntry> getEntries();
}
