package unnamed

import android.content.Context

/**
 * The text to search for a history record: a hot-search tag stands for its title, any other record
 * for itself.
 */
fun removeRecordCommandStr(record: String, context: Context): String =
    HotSearchKeys.titleOf(record)?.let { context.getString(it) } ?: record
