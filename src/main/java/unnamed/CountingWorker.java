/*
 * Adds a public atomic pending counter to the AbstractWorker base.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public class CountingWorker extends AbstractWorker {

    public final AtomicInteger pending = new AtomicInteger();

}
