package unnamed;

/** A range that starts at an index, as {@link RangeStartComparator} orders it. */
public interface Named {
    int getStart();
}
