package unnamed

/**
 * A recorded edit that may do its drawing off the caller's thread (a blend, a patch); replaying
 * an edit stack goes through [drawSuspend], which draws directly unless the edit needs more.
 */
interface Operation : DrawState {
    suspend fun drawSuspend(input: PaintResources, src: ImageWrapper): ImageWrapper? = draw(input, src)
}
