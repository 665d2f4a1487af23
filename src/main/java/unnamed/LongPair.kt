/*
 * Holds an immutable pair of Long values: start and end.
 */
package unnamed

class LongPair(val start: Long, val end: Long)
