package unnamed

import com.telsatec.aicore.R

/**
 * The AI loading page's texts for a task's progress: while queued, the position and the queue
 * length; while it runs, the step shown at a given tick (analysing, adjusting, creating, in turn).
 */
object TaskProgressTexts {

    private val steps = intArrayOf(R.string.ai_core_analyzing, R.string.ai_core_adjusting, R.string.ai_core_creating)

    fun titleText(progress: TaskProgress): String =
        StringResolver2.getString(R.string.ai_core_queuing_position, progress.position)

    fun detailText(progress: TaskProgress): String =
        StringResolver2.getString(R.string.ai_core_queuing_length, progress.queue_length)

    fun tipText(progress: TaskProgress, count: Int): String =
        StringResolver2.getString(steps[count % steps.size])
}
