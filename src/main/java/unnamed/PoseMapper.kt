package unnamed

/** Gives a pose its own landmark array, so later changes to the caller's array don't reach caches and effects. */
object PoseMapper {
    fun normalize(pose: PoseData): PoseData =
        PoseData(pose.getLandmarks().copyOf(), pose.getId(), pose.getName(), pose.getLabel())
}
