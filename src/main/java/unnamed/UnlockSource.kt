package unnamed

/**
 * The feature a VIP unlock dialog is opened for; its ordinal is the index handed to the dialog.
 */
enum class UnlockSource {
    PhotoErase,
    PortraitBeauty,
    FixImage,
    HDSave,
    AiPainting,
    ClarityFix,
    OldPhotosColored,
    Puzzle;

    companion object {
        @JvmStatic
        fun list(): List<UnlockSource> = entries
    }
}
