package unnamed;

/**
 * Holder for an optional ReplacementData; both the setter argument and the getter result may be
 * null.
 */
public interface DataHolder {

    public void setData(@Nullable3 ReplacementData replacementData);

    @Nullable3
    public ReplacementData getData();

}
