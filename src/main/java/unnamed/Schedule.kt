package unnamed

/**
 * When a descriptor's item is shown. Its one user, `BaseDescriptor`, names it only as the type of
 * `getSchedule()`, which is always null, so it has no members.
 */
class Schedule
