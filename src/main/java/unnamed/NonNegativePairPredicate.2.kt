package unnamed

class NonNegativePairPredicate : suspend (Pair<Int, Int>) -> Boolean {
    override suspend fun invoke(p1: Pair<Int, Int>): Boolean {
        // True only when both components are zero or greater.
        return p1.first >= 0 && p1.second >= 0
    }
}
