package unnamed

/**
 * 持有一个 taskId，或为空（代表未绑定）。
 */
data class TaskIdRef(var id: String? = null)
