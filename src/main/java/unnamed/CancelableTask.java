/*
 * Combines Runnable with Cancelable, so a task can be both run and cancelled.
 */
package unnamed;

import anet.channel.request.Cancelable;

public interface CancelableTask extends Runnable, Cancelable {
}
