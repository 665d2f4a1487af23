package unnamed

/** The render kit's held effect states, by name; cleared when the kit is reset. */
class StateMachine private constructor() {
    private val states = LinkedHashMap<String, Any>()

    @Synchronized
    fun states(): Map<String, Any> = LinkedHashMap(states)

    @Synchronized
    fun clearStates() {
        states.clear()
    }

    companion object {
        private val shared by lazy { StateMachine() }

        @JvmStatic
        fun getInstance(): StateMachine = shared
    }
}
