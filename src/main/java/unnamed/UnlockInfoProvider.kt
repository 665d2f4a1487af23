package unnamed

/** What a screen tells about the function it unlocks: where the unlock comes from and its name. */
interface UnlockInfoProvider {
    fun getUnlockSource(): UnlockSource

    fun getFunctionName(): String
}
