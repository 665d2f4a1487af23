package unnamed

/**
 * The base of a worker. Its one subclass, `CountingWorker`, adds a shared counter and calls nothing on
 * it, so it has no members.
 */
abstract class AbstractWorker
