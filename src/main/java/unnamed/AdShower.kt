package unnamed

import androidx.activity.ComponentActivity

/** A requested ad that reports its load state and is shown with [T] parameters. */
interface AdShower<T> {
    suspend fun awaitLoadState(): Int
    fun getStatus(): Int
    fun show(activity: ComponentActivity, params: T): Boolean
}
