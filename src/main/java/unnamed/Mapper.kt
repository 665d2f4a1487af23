package unnamed

/**
 * A mapping from P to T held as a function. Written from its one caller, `FunctionAdapters.mapper`.
 */
class Mapper<P, T>(val fn: (P) -> T)
