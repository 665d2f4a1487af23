/*
 * Represents the failed state of an outline request by wrapping the Throwable that caused it.
 */
package unnamed

/**
 * A failure.
 */
public class OutlineError(
    request: OutlineRequest,
    public val throwable: Throwable,
) : LayerState(request) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OutlineError) return false

        // Equality and hashCode use only the throwable and the inherited size, not the request.
        if (throwable != other.throwable) return false
        if (size != other.size) return false

        return true
    }

    override fun hashCode(): Int {
        return throwable.hashCode() * 31 + size.hashCode()
    }

    override fun toString(): String {
        return "OutlineError(throwable=$throwable, size=$size)"
    }
}
