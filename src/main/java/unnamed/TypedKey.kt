package unnamed

/**
 * Key whose entries hold values of type [V] (see [TypedEntry]); keys are compared with equals.
 */
interface TypedKey<V>
