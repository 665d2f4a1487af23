package unnamed

/**
 * One use of an eraser function, from [start] to [submit] (the confirm event is recorded) or to
 * [complete], [cancel] or [fail] (nothing is recorded). [setSource] names the sub-module it was
 * used in, written by putParams through [getSubModule].
 */
interface EraserFunctionStep : ActionRecorder {
    /** Sends the step's event (EventRecorder of the same object). */
    fun recordDefault(extras: ((android.os.Bundle) -> Unit)?)

    fun getActionName(): String

    fun getSubModule(): String = synchronized(steps) { steps[getActionName()]?.source } ?: ""

    fun setSource(source: String) {
        synchronized(steps) { steps.getOrPut(getActionName()) { StepState() }.source = source }
    }

    /** Adds the function to the action trace and marks the step running. */
    fun start() {
        recordAction(getActionName())
        synchronized(steps) { steps.getOrPut(getActionName()) { StepState() }.running = true }
    }

    /** Records the confirm event once for a running step and ends it. */
    fun submit() {
        val wasRunning = synchronized(steps) {
            val step = steps[getActionName()]
            val running = step?.running == true
            step?.running = false
            running
        }
        if (wasRunning) recordDefault(null)
    }

    fun complete() = end()

    /** The page's next (undo) button was used: the step goes on, nothing is recorded. */
    fun next() {}

    /** The page's compare button was pressed: the step goes on, nothing is recorded. */
    fun pressDown() {}

    fun cancel() = end()

    fun fail() = end()

    /** Ends the step and forgets its source. */
    fun reset() {
        synchronized(steps) { steps.remove(getActionName()) }
    }

    private fun end() {
        synchronized(steps) { steps[getActionName()]?.running = false }
    }

    class StepState {
        var source: String? = null
        var running = false
    }

    companion object {
        private val steps = HashMap<String, StepState>()
    }
}
