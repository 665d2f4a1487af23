package unnamed

/**
 * The user's recent steps (pages and actions), shared by every recorder: the path that led to an
 * analytics event.
 */
interface ActionRecorder {

    /** Adds [actionTo] to the shared trace, which keeps the last [MAX_STEPS] steps. */
    fun recordAction(actionTo: String) {
        synchronized(trace) {
            trace.add(actionTo)
            while (trace.size > MAX_STEPS) trace.removeAt(0)
        }
    }

    /** The recorded steps, oldest first, joined by "->". */
    fun getActionTrace(): String = synchronized(trace) { trace.joinToString("->") }

    companion object {
        const val MAX_STEPS = 8
        private val trace = ArrayList<String>()

        val instance: ActionRecorder = object : ActionRecorder {}
    }
}
