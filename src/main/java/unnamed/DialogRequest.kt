package unnamed

/**
 * Dialog request: [dialogType] identifies the dialog and [parameter] carries its payload.
 */
data class DialogRequest<T : Any>(
    val dialogType: Int,
    val parameter: T,
)
