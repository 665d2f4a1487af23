package unnamed

/**
 * A whiten-fix stroke in the mask editor's history: the mask layer under [key] plus the key of the
 * stored stroke operation ([maskKey]) that replays it on the full-size picture.
 */
class WhitenFixHistoryEntry(
    key: String?,
    val maskKey: String,
) : BitmapMaskEditor.HistoryEntry(key)
