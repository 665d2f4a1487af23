package unnamed

/**
 * Pairs a [BodyPose] with the [BodyShapingConfig] applied to it.
 *
 * @property pose The pose being adjusted.
 * @property config The shaping configuration applied to the pose.
 */
data class BodyShapingEffect(
    val pose: BodyPose,
    val config: BodyShapingConfig
)
