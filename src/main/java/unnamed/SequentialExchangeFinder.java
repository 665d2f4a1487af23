/*
 * Returns the first ready connection plan from a Connector, trying sessions one at a time. It
 * stops when a session succeeds, the connector is cancelled, or no plan remains. A session that is
 * not ready is checked and, if the check is terminal, executed. A follow-up session from the
 * result goes to the front of the pending plans so it is tried next.
 */
package unnamed;

import java.io.IOException;

import kotlin.ExceptionsKt;

public final class SequentialExchangeFinder implements ResourceProvider {
    
    @NonNull2
    public final Connector connector;
    
    public SequentialExchangeFinder(@NonNull2 Connector connector) {
        super();
        this.connector = connector;
    }
    
    /**
     * Tries pending plans until one is ready; connection failures are collected
     * and rethrown once no further plan is available.
     */
    @NonNull2
    @Override()
    public ConnectionPlan getFirst() {
        try {
            IOException ioe = null;
            
            // Cancellation is checked before each attempt, so a cancelled connector leaves the
            // loop through the Canceled failure below.
            while (!this.getSecond().isCanceled()) {
                try {
                    Connector.ConnectSession request = this.getSecond().connect();
                    if (!request.isReady()) {
                        Connector.ConnectResult response = request.check();
                        
                        if (response.isTerminal()) {
                            response = request.execute();
                            
                        }
                        
                        Connector.ConnectSession next = response.getNextPlan();
                        
                        Throwable throwable = response.getThrowable();
                        if (throwable != null) {
                            // A failure carried in the result is thrown here. An IOException joins
                            // the collected ones below; any other throwable leaves the method.
                            throw throwable;
                        }
                        
                        if (next != null) {
                            this.getSecond().pendingPlans().addFirst(next);
                            continue;
                        }
                    }
                    
                    return request.getPlan();
                }
                catch (IOException e) {
                    // The first IOException is kept and later ones are attached to it as
                    // suppressed, so the one finally thrown carries every failed attempt. It is
                    // thrown only when hasNextWithDefaults finds no further plan.
                    if (ioe == null) {
                        ioe = e;
                    } else {
                        ExceptionsKt.addSuppressed(ioe, e);
                    }
                    
                    if (!Connector.hasNextWithDefaults(this.getSecond(), null, 1, null)) {
                        throw ioe;
                    }
                }
            }
            
            Failures.fail("Canceled");
            return null;
        }
        catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }
    
    @NonNull2
    @Override()
    public Connector getSecond() {
        return this.connector;
    }
    
    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
