package unnamed

/**
 * A category of the cutout page's background picker: its shown label, the class name its
 * materials are stored under, and its kind (0 import, 1 colours, 5 collection, 6 search; other
 * categories list the images of their class, kind 2). The class name keys it in lists.
 */
data class BackgroundClassification(
    val label: String,
    val className: String,
    val type: Int = 2,
) {
    val key: String get() = className
}
