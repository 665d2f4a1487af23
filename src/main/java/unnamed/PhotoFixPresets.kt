/*
 * Builds a fixed list of ten photo adjustment presets in a set order and gives each a sequential
 * name. Each Preset pairs data, a list of (index, value) adjustments, with hslData, a list of
 * (index, index, value) triples. Indices that are not listed simply have no entry. Across the
 * presets the first triple element runs from 0 to 5 and the second from 0 to 2, and every value
 * shown lies between -100 and 100.
 */
package unnamed

fun buildPresets(): List<Preset> {
    // The order of appends decides each preset's name, so inserting a preset in the middle renames
    // every one after it.
    val presets = mutableListOf<Preset>()

    // Presets without HSL changes pass an empty hslData list rather than null.
    presets += Preset(
        data = listOf(
            0 to 6f,
            1 to -12f,
            2 to -12f,
            4 to 51f,
            6 to 100f,
            7 to 20f,
            9 to -10f
        ),
        hslData = emptyList()
    )

    presets += Preset(
        data = listOf(
            0 to 2f,
            1 to 22f,
            2 to 33f,
            3 to -80f,
            4 to 42f,
            8 to -32f,
            9 to -40f,
            10 to 5f
        ),
        hslData = listOf(
            Triple(4, 1, -15f),
            Triple(4, 2, 25f)
        )
    )

    presets += Preset(
        data = listOf(
            1 to 26f,
            2 to -17f,
            3 to 38f,
            4 to 26f,
            5 to -40f,
            6 to 73f,
            7 to 12f,
            9 to -50f,
            10 to 36f
        ),
        hslData = emptyList()
    )

    // This preset and the next share their first six data entries and differ from index 7 onward
    // and in hslData.
    presets += Preset(
        data = listOf(
            0 to 1f,
            1 to 6f,
            2 to 14f,
            3 to -43f,
            4 to 27f,
            5 to -94f,
            8 to 72f,
            9 to 81f
        ),
        hslData = listOf(
            Triple(0, 2, 100f),
            Triple(1, 1, 26f),
            Triple(4, 2, -100f),
            Triple(5, 1, 62f),
            Triple(5, 2, -100f)
        )
    )

    presets += Preset(
        data = listOf(
            0 to 1f,
            1 to 6f,
            2 to 14f,
            3 to -43f,
            4 to 27f,
            5 to -94f,
            7 to 8f,
            9 to -60f,
            10 to 25f
        ),
        hslData = listOf(
            Triple(1, 2, 50f),
            Triple(2, 0, 5f),
            Triple(2, 1, 20f)
        )
    )

    // The only preset with a data entry at index 11.
    presets += Preset(
        data = listOf(
            2 to -15f,
            3 to 6f,
            4 to 20f,
            5 to 14f,
            7 to 34f,
            9 to -56f,
            10 to 23f,
            11 to 100f
        ),
        hslData = listOf(
            Triple(0, 1, 33f),
            Triple(1, 0, -100f),
            Triple(1, 1, -16f),
            Triple(1, 2, 70f),
            Triple(2, 2, 88f)
        )
    )

    presets += Preset(
        data = listOf(
            2 to 14f,
            3 to 50f,
            4 to -27f,
            5 to -50f,
            6 to -15f,
            7 to -80f,
            9 to -100f,
            10 to -10f
        ),
        hslData = listOf(
            Triple(2, 0, 10f),
            Triple(2, 1, -35f),
            Triple(2, 2, -100f)
        )
    )

    presets += Preset(
        data = listOf(
            0 to 2f,
            1 to 17f,
            3 to -15f,
            4 to 25f,
            5 to 6f,
            6 to 4f,
            9 to 5f
        ),
        hslData = listOf(
            Triple(1, 2, 10f),
            Triple(3, 1, 5f),
            Triple(3, 2, 5f)
        )
    )

    presets += Preset(
        data = listOf(
            1 to -2f,
            3 to 70f,
            4 to -50f,
            7 to 95f,
            8 to 8f,
            9 to -16f
        ),
        hslData = listOf(
            Triple(0, 1, -5f),
            Triple(0, 2, -100f),
            Triple(1, 1, -24f),
            Triple(1, 2, -14f),
            Triple(2, 2, -81f)
        )
    )

    // The only preset with an entry at data index 13; the others stop at index 11 or lower.
    presets += Preset(
        data = listOf(
            0 to 2f,
            1 to 5f,
            2 to -10f,
            4 to 30f,
            6 to 40f,
            7 to 4f,
            8 to 47f,
            9 to -30f,
            10 to 13f,
            13 to 6f
        ),
        hslData = emptyList()
    )

    // Names "P01".."P10"
    presets.forEachIndexed { index, preset ->
        preset.name = "P%02d".format(index + 1)
    }

    // Every preset has been named by this point. "%02d" pads to two digits, so index 0 gives "P01"
    // and index 9 gives "P10", and an eleventh preset would get "P11".
    return presets
}
