package unnamed

/**
 * The fragment stack's global settings: whether it logs, and the mode (level) the activity
 * delegates read on create. The last built instance is the one [getInstance] returns.
 */
class ConfigHolder private constructor(val isLogging: Boolean, val mode: Int) {

    class Builder {
        private var logging = false
        private var level = 0

        fun setLogging(logging: Boolean): Builder = apply { this.logging = logging }

        fun setLevel(level: Int): Builder = apply { this.level = level }

        fun build(): ConfigHolder = ConfigHolder(logging, level).also { instance = it }
    }

    companion object {
        @Volatile
        private var instance: ConfigHolder? = null

        /** Before any build, the defaults (no logging, mode 0). */
        @JvmStatic
        fun getInstance(): ConfigHolder = instance ?: synchronized(this) { instance ?: Builder().build() }
    }
}
