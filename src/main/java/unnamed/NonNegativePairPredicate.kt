/*
 * Suspend predicate that accepts a pair only when both values are zero or greater, so (0, 3)
 * passes and (-1, 3) fails.
 */
package unnamed

class NonNegativePairPredicate : suspend (Pair<Int, Int>) -> Boolean {

    override suspend fun invoke(pair: Pair<Int, Int>): Boolean {
        return pair.first >= 0 && pair.second >= 0
    }
}
