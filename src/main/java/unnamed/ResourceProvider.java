/*
 * Supplies a non-null ConnectionPlan and a non-null Connector on demand.
 */
package unnamed;

public interface ResourceProvider {
    @NonNull
    ConnectionPlan getFirst();

    @NonNull
    Connector getSecond();
}
