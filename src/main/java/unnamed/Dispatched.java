/*
 * Gives callers a non-null ParentLayoutTracker through its single method.
 */
package unnamed;

public interface Dispatched {



    @NonNull2
    ParentLayoutTracker tracker();

}
