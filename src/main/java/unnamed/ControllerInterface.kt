package unnamed

/**
 * Unlock state of an edit controller: getUnlockState gives -1 (locked, prompt shown), 1 (unlocked,
 * prompt hidden) or 0 (no change); showUnlockPrompt and hideUnlockPrompt put the prompt up or away.
 */
interface ControllerInterface {
    fun getUnlockState(): Int

    fun showUnlockPrompt()

    fun hideUnlockPrompt()
}
