package unnamed

/**
 * name stays null until assigned after construction; needVip defaults to false.
 */
class Preset(
     var name: String? = null,
     val data: List<Pair<Int, Float>>,
     val hslData: List<Triple<Int, Int, Float>>,
     val needVip: Boolean = false
)
