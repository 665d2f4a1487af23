package unnamed

/** The business side's own extension of an ad slot (AdSlotConfig.extras); nothing reads it yet. */
class Extras2
