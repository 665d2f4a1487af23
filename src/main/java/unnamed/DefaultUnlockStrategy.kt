package unnamed

/** The default search unlock strategy: nothing in the search is locked (the base defaults). */
class DefaultUnlockStrategy : CachedStrategyRegistry()
