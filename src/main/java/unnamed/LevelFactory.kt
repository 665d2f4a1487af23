/*
 * Builds a fixed, ordered list of ten Preset objects from literal tables and labels each one by
 * its position. Each Preset gets a data list of integer-to-value pairs and an hslData list of
 * triples, each made of two integers and a value. Every literal value lies between -100 and 100.
 * Indices are sparse, so an index that a preset leaves out is simply absent from its list. Four
 * presets carry hslData entries and the rest have empty lists. Each call constructs new Preset
 * instances, so names set on one call's result do not touch another call's list.
 */
package unnamed

/**
 * Returns the presets in the exact order written below, and that order alone decides each preset's
 * name, so inserting, removing or moving an entry renames every preset after it.
 */
fun createLevels(): List<Preset> {
    // No names are passed here; the loop below fills them in once each entry's index is known.
    val levels = listOf(
        Preset(
            data = listOf(
                0 to 15f,
                1 to 12f,
                2 to -10f,
                3 to -100f,
                4 to 22f,
                5 to 13f,
                9 to 100f,
                10 to 10f,

                ),

            hslData = listOf(
                Triple(0, 1, 100f),
                Triple(2, 2, -100f),
            )
        ),

        Preset(
            data = listOf(
                2 to 8f,
                3 to -100f,
                4 to 51f,
                5 to 24f,
                6 to 30f,
                7 to 34f,
                8 to 4f,
                9 to -14f,
                10 to 7f,
            ),
            hslData = listOf(
                Triple(2, 0, -5f),
                Triple(2, 1, -12f),
                Triple(2, 2, 90f),
                Triple(3, 0, -40f),
                Triple(3, 1, 10f),
                Triple(3, 2, 60f),
                Triple(4, 0, 20f),
                Triple(4, 1, -15f),
                Triple(4, 2, 30f),
                Triple(5, 0, 10f),
                Triple(5, 2, 25f),
            )
        ),
        Preset(
            data = listOf(
                0 to 3f,
                1 to -8f,
                2 to 5f,
                3 to -100f,
                4 to 25f,
                5 to 60f,
                6 to 20f,
                7 to 90f,
                8 to 8f,
                9 to 3f,
            ),
            hslData = listOf(
                Triple(3, 0, -5f),
                Triple(3, 1, 25f),

                )
            ),

        Preset(
            data = listOf(
                0 to 8f,
                1 to 25f,
                2 to 10f,
                3 to -40f,
                4 to -20f,
                5 to 35f,
                7 to 25f,
                8 to 20f,
                9 to 19f
            ),
            hslData = listOf()
        ),

        Preset(
            data = listOf(
                0 to 2f,
                2 to -13f,
                3 to -40f,
                4 to 50f,
                5 to -31f,
                6 to 100f,
                7 to 28f,
                8 to 12f,
                9 to 15f,
            ),
            hslData = listOf(

            )
        ),
        Preset(
            data = listOf(
                1 to -15f,
                2 to -29f,
                3 to -60f,
                4 to 60f,
                9 to 30f,
                10 to 50f
            ),
            hslData = listOf()
        ),

        Preset(
            data = listOf(
                0 to 8f,
                1 to -8f,
                2 to -3f,
                3 to -56f,
                4 to 76f,
                7 to 16f,
                8 to 8f,
                9 to 37f,
                10 to 50f
            ),
            hslData = listOf(
            )
        ),

        Preset(
            data = listOf(
                1 to 16f,
                2 to 21f,
                3 to 50f,
                4 to 30f,
                5 to -100f,
                7 to 48f,
                8 to 15f,
                13 to 50f
            ),
            hslData = listOf(

            )
        ),

        Preset(
            data = listOf(
                1 to 44f,
                3 to -100f,
                4 to 40f,
                5 to -100f,
                7 to 53f,
                8 to 5f,
                9 to 10f,
                13 to 50f
            ),
            hslData = listOf(
            )
        ),

        Preset(
            data = listOf(
                0 to -25f,
                1 to 45f,
                2 to -3f,
                3 to -100f,
                4 to 40f,
                5 to -78f,
                6 to 100f,
                7 to 96f,
                8 to -20f

            ),
            hslData = listOf(
                Triple(4, 0, 5f),
                Triple(4, 1, 12f),
                Triple(4, 2, 20f),

                Triple(5, 0, 15f),
                Triple(5, 1, -10f)
            )
        ),
    )

    // 遍历每个 Level，设置名字
    levels.forEachIndexed { index, level ->
        level.name = String.format("L%02d", index + 1)
    }
    // After the loop the first entry is named L01 and the tenth L10, since %02d pads index + 1 to
    // two digits; an eleventh preset would become L11 and a hundredth L100.
    return levels
}
