package unnamed

/**
 * Where a descriptor's item is placed. Its one user, `BaseDescriptor`, names it only as the type of
 * `getPlacement()`, which is always null, so it has no members.
 */
class Placement
