package unnamed;

/**
 * One entry of a {@link Snapshot2}, by name; its callers read no member of it.
 */
public interface SnapshotEntry {
}
