/*
 * A successful outline result carrying an optional painter. Equality compares both the painter and
 * the request.
 */
package unnamed

import com.telsatec.oneclickcutout.controller.stoke.outline.OutlinePainter

class OutlineSuccessResult(
    request: OutlineRequest,
    val outlinePainter: OutlinePainter?
):OutlineResult(request){
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OutlineSuccessResult) return false

        if (outlinePainter != other.outlinePainter) return false
        if (request != other.request) return false

        return true
    }

    override fun hashCode(): Int {
        // A null painter hashes to 0, which matches equals treating two null painters as equal.
        var result = outlinePainter?.hashCode() ?: 0
        result = 31 * result + request.hashCode()
        return result
    }

    override fun toString(): String {
        return "OutlineSuccess(outlinePainter=$outlinePainter, request=$request)"
    }
}
