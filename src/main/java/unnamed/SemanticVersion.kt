/*
 * Holds a three-part version number that can be parsed from a dotted string, ordered and checked.
 * parse falls back to 0.0.0 for null, wrongly shaped or non-numeric input. isValid rejects that
 * zero version and any negative part, so a failed parse reads as invalid. Ordering goes through
 * the Comparator method, which any instance can run with both versions passed as arguments.
 */
package unnamed

import java.util.Comparator

data class SemanticVersion(
    val major: Int,
    val minor: Int,
    val patch: Int
) : Comparator<SemanticVersion> {

    /**
     * Orders by major, then minor, then patch, with nulls sorting first. For example, 1.2.3
     * against 1.4.0 gives a minor difference of -2, so the result is negative.
     */
    override fun compare(o1: SemanticVersion?, o2: SemanticVersion?): Int {
        if (o1 == null && o2 == null) {
            return 0
        } else if (o1 == null) {
            return -1
        } else if (o2 == null) {
            return 1
        }

        val majorDiff = o1.major - o2.major
        if (majorDiff != 0) {
            return majorDiff
        }
        val minorDiff = o1.minor - o2.minor
        if (minorDiff != 0) {
            return minorDiff
        }
        return o1.patch - o2.patch
    }

    val isValid: Boolean
        get() {
            if (this.major == 0 && this.minor == 0 && this.patch == 0) {
                return false
            }
            return this.major >= 0 && this.minor >= 0 && this.patch >= 0
        }

    override fun toString(): String {
        return "$major.$minor.$patch"
    }

    /**
     * Compares this object to the specified object.
     *
     * @param other the object to compare to this instance.
     * @return `true` if the given object is a `SemanticVersion` and has the same major, minor, and patch number as this object; return `false` otherwise.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SemanticVersion) return false
        if (major != other.major) return false
        if (minor != other.minor) return false
        return patch == other.patch
    }

    /**
     * Combines all three parts with the multiplier 31, using the same fields that equals checks.
     */
    override fun hashCode(): Int {
        var result = major.hashCode()
        result = 31 * result + minor.hashCode()
        result = 31 * result + patch.hashCode()
        return result
    }

    companion object {
        fun parse(version: String?): SemanticVersion {
            if (version == null) {
                return zero()
            }

            // For example, "1.2" splits into two parts, and "1.2.3-beta" leaves a non-numeric
            // patch, so both become 0.0.0.
            val components = version.split(".")
            if (components.size != 3) {
                return zero()
            }
            val major = components[0].toIntOrNull() ?: return zero()
            val minor = components[1].toIntOrNull() ?: return zero()
            val patch = components[2].toIntOrNull() ?: return zero()
            return SemanticVersion(major, minor, patch)
        }

        /**
         * 0.0.0 初始版本
         */
        fun zero(): SemanticVersion = SemanticVersion(0, 0, 0)
    }
}
