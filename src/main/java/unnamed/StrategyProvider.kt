package unnamed

/** Something whose unlock strategy can be in force or not; sessions and their wrappers answer through isActive. */
interface StrategyProvider {
    fun isActive(): Boolean
}
