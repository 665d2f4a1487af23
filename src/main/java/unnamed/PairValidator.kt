/*
 * Accepts a pair only when both values are zero or greater.
 */
package unnamed

internal class PairValidator : suspend (Pair<Int, Int>) -> Boolean {
    override suspend fun invoke(pair: Pair<Int, Int>): Boolean {
        return pair.first >= 0 && pair.second >= 0
    }
}
