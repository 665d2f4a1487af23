/*
 * Packs a splash mode number into the upper 32 bits of a Long and its feature flag bitmask into
 * the lower 32 bits. createFromMode resolves the input mode, looks up that mode's flags and packs
 * both halves. The getters decode each half. The @JvmStatic helpers do the same work on the raw
 * Long, so Java code never needs the value class itself.
 */
package unnamed

@JvmInline
value class SplashMode(val value: Long) {

    /**
     * ushr followed by toInt returns the upper half unchanged. For example, mode -1 packs to
     * 0xFFFFFFFF in the upper bits and reads back as -1.
     */
    val mode: Int
        get() = (value ushr 32).toInt()

    /**
     * toInt keeps only the lower 32 bits, which hold the flags.
     */
    val flags: Int
        get() = value.toInt()

    val shouldShowWelcomePage: Boolean
        get() = hasFlag(FLAG_WELCOME_PAGE)

    val shouldShowTripleGuidePage: Boolean
        get() = hasFlag(FLAG_TRIPLE_GUIDE_PAGE)

    val showSubscribePageOnFirstLaunch: Boolean
        get() = hasFlag(FLAG_SUBSCRIBE_ON_FIRST_LAUNCH)

    val enableNewOpenScreenSubscription: Boolean
        get() = hasFlag(FLAG_NEW_OPEN_SCREEN_SUBSCRIPTION)

    /**
     * True if any bit of flag is set, so a mask that combines several flags passes when just one
     * of them is present.
     */
    fun hasFlag(flag: Int): Boolean = (flags and flag) != 0

    override fun toString(): String =
        "SplashMode(mode=$mode, flag=$flags, shouldShowWelcomePage=$shouldShowWelcomePage" +
            ", shouldShowTripleGuidePage=$shouldShowTripleGuidePage" +
            ", showSubscribePageOnFirstLaunch=$showSubscribePageOnFirstLaunch" +
            ", enableNewOpenScreenSubscription=$enableNewOpenScreenSubscription)"

    companion object {
        const val FLAG_WELCOME_PAGE = 1 shl 0
        const val FLAG_TRIPLE_GUIDE_PAGE = 1 shl 1
        const val FLAG_SUBSCRIBE_ON_FIRST_LAUNCH = 1 shl 2
        const val FLAG_NEW_OPEN_SCREEN_SUBSCRIPTION = 1 shl 3

        /**
         * ORs one bit per true argument. For example, (true, false, true, false) gives 1 or 4 = 5.
         */
        fun packFlags(
            showWelcomePage: Boolean,
            showTripleGuidePage: Boolean,
            subscribeOnFirstLaunch: Boolean,
            newOpenScreenSubscription: Boolean,
        ): Int {
            var result = 0
            if (showWelcomePage) result = result or FLAG_WELCOME_PAGE
            if (showTripleGuidePage) result = result or FLAG_TRIPLE_GUIDE_PAGE
            if (subscribeOnFirstLaunch) result = result or FLAG_SUBSCRIBE_ON_FIRST_LAUNCH
            if (newOpenScreenSubscription) result = result or FLAG_NEW_OPEN_SCREEN_SUBSCRIPTION
            return result
        }

        /**
         * resolveMode overrides the input mode with this value in debug builds only when it lies
         * in 1..7.
         */
        const val FAKE_MODE: Int = -1

        /**
         * Mode 4 sets all four flags (15). Any value outside 1..7, FAKE_MODE included, gets mode
         * 3's flags, which is the subscribe flag alone (4).
         */
        fun flagsForMode(mode: Int): Int {
            return when (mode) {
                1 -> packFlags(true, false, false, false)
                2 -> packFlags(true, false, true, false)
                3 -> packFlags(false, false, true, false)
                4 -> packFlags(true, true, true, true)
                5 -> packFlags(true, true, true, false)
                6 -> packFlags(true, false, true, true)
                7 -> packFlags(true, false, false, true)
                else -> flagsForMode(3)
            }
        }

        fun isValidMode(mode: Int): Boolean {
            return mode in 1..7
        }

        /**
         * Returns the input when it lies in 1..7 and 3 otherwise, so 0 and 9 both resolve to 3.
         * The debug override is checked first.
         */
        fun resolveMode(mode: Int): Int {
            if (AppFeatures.isDebugBuildCached() && isValidMode(FAKE_MODE) && FAKE_MODE != mode) {
                val logger = Logger3
                val methodCount = logger.settings.methodCount
                val methodOffset = logger.settings.methodOffset
                // The warning is only written when logging is enabled; the log settings are
                // applied for the call and restored afterwards unless changed in the meantime.
                if (logger.settings.isEnabled) {
                    val previousCount: Int
                    val previousOffset: Int
                    synchronized(logger.settings) {
                        previousCount = logger.settings.methodCount
                        previousOffset = logger.settings.methodOffset
                    }
                    logger.settings.methodCount = methodCount
                    logger.settings.methodOffset = methodOffset
                    try {
                        Logger3.w("SplashMode", "Using FAKE_MODE=$FAKE_MODE for testing instead of input mode=$mode")
                    } finally {
                        synchronized(logger.settings) {
                            val current = Logger3
                            if (current.settings.methodCount == methodCount &&
                                current.settings.methodOffset == methodOffset
                            ) {
                                current.settings.methodCount = previousCount
                                current.settings.methodOffset = previousOffset
                            }
                        }
                    }
                }
                return FAKE_MODE
            }
            return if (isValidMode(mode)) mode else 3
        }

        // The packed Long forms that SplashLaunchConfig (Java) works on.
        @JvmStatic fun box(mode: Int): Long = createFromMode(mode).value
        @JvmStatic fun toModeCode(mode: Int): Int = resolveMode(mode)
        @JvmStatic fun showsWelcomePage(value: Long): Boolean = SplashMode(value).shouldShowWelcomePage
        @JvmStatic fun showsTripleGuidePage(value: Long): Boolean = SplashMode(value).shouldShowTripleGuidePage
        @JvmStatic fun showsSubscribePageOnFirstLaunch(value: Long): Boolean = SplashMode(value).showSubscribePageOnFirstLaunch
        @JvmStatic fun enablesNewOpenScreenSubscription(value: Long): Boolean = SplashMode(value).enableNewOpenScreenSubscription
        @JvmStatic fun toString(value: Long): String = SplashMode(value).toString()

        /**
         * Because resolution comes first, the packed mode and the packed flags always belong to
         * the same mode. For example, mode 2 gives flags 5 and the value (2 shl 32) or 5 =
         * 8589934597.
         */
        fun createFromMode(mode: Int): SplashMode {
            val finalMode = resolveMode(mode)

            val flags = flagsForMode(finalMode)
            // The flags are masked to 32 bits so that a negative Int cannot sign-extend into the
            // mode half.
            val packedValue =
                (finalMode.toLong() shl 32) or (flags.toLong() and 0xFFFFFFFFL)
            return SplashMode(packedValue)
        }
    }
}
