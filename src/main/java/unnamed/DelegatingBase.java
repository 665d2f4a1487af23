/*
 * A final BaseEvent2 that adds nothing and only passes its BundleInfo to the parent constructor.
 */
package unnamed;

public final class DelegatingBase extends BaseEvent2 {
    public DelegatingBase(@NonNull2 BundleInfo budleInfo) {
        super(budleInfo);
    }
}
