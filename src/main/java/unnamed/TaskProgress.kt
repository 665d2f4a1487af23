/*
 * Queue position and length parsed from JSON, with -1 for missing fields; isUnknown is true when
 * either value is -1.
 */
package unnamed

import org.json.JSONObject

data class TaskProgress(
    val position: Int = -1,
    val queue_length: Int = -1,
) {

    constructor(json: JSONObject) : this(
        position = json.optInt("position", -1),
        queue_length = json.optInt("queue_length", -1)
    )

    fun isUnknown(): Boolean {
        return position == -1 || queue_length == -1;
    }
}
