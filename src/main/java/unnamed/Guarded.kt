package unnamed

/**
 * Marks a class whose mutable state is only touched while it holds its own lock.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.CLASS)
annotation class Guarded
