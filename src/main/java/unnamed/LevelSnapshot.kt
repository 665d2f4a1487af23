package unnamed

import androidx.collection.IntFloatMap

/** What every layer stores for one column (a level type): layer id to value, -1 for the global layer. */
data class LevelSnapshot(val column: Int, val values: IntFloatMap)
