package unnamed

/**
 * A step of the delete-object canvas: the erased image cached under [key] (as [ImageSource2])
 * together with the strokes drawn on it since, [strokeCount] of them, in tool [toolIndex].
 */
class EraseState(
    val toolIndex: Int,
    val strokeCount: Int,
    val strokes: PathSegmentList,
    key: String,
) : ImageSource2(key)
