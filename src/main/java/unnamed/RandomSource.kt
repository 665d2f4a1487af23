package unnamed

import java.util.Random

/** The random numbers of one patch-match block; each block owns its own instance. */
class RandomSource {
    private val random = Random()

    fun nextDouble(): Double = random.nextDouble()

    fun nextInt(bound: Int): Int = random.nextInt(bound)
}
