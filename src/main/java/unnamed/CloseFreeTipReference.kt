package unnamed

/**
 * clearFreeTrial runs each time the returned lambda is invoked, not when it is created.
 */
fun CloseFreeTipReference(hairGenerator: HairGenerator): () -> Unit = {
    hairGenerator.clearFreeTrial()
}
