/*
 * Immutable price option holding an id, a times count, price text, a hot flag and an optional tag.
 */
package unnamed

data class AiDeletePrice(
    val id: String,
    val times: Int,
    val price: String,
    val isHot: Boolean,
    val tag:Any?=null,
)
