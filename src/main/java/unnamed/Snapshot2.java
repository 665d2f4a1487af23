package unnamed;

import java.util.Map;

public interface Snapshot2 {
    /**
     * The unit is set by implementations.
     */
    long getTimestamp();
    @gfc
    Map<String, SnapshotEntry> getEntries();
}
