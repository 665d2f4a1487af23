package unnamed

/**
 * A history item that edits the target image itself (the mesh points), as opposed to items that
 * only change helper state such as the freeze region ([PathAction]).
 */
interface TargetProcessor
