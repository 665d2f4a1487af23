/*
 * Builds a fixed list of ten named presets that callers read through levels. Each preset pairs a
 * list of (Int key, Float value) entries with a list of (Int, Int, Float) triples passed as
 * hslData, and most presets leave the triples empty. The getter constructs every Preset anew on
 * each read and then assigns names from list position, so a preset's name depends only on where it
 * is added.
 */
package unnamed

import kotlin.collections.listOf

/**
 * Singleton that keeps no state between reads, because levels is a computed property with no
 * backing field.
 */
object LevelSetFactory {
    /**
     * 定义一组常规预设方案
     */
    val levels: List<Preset>
        get() {
            // A new list on every access: changing or renaming the returned presets never affects
            // a later read, and each read rebuilds all ten.
            val grids: MutableList<Preset> = ArrayList<Preset>()
            // F01. Entries are not sorted by key (9 comes before 7 here), and a preset lists only
            // the keys it sets.
            grids.add(
                Preset(
                    data = listOf<Pair<Int, Float>>(
                        Pair<Int, Float>(0, 1f),
                        Pair<Int, Float>(2, 6f),
                        Pair<Int, Float>(3, -40f),
                        Pair<Int, Float>(4, 40f),
                        Pair<Int, Float>(5, -25f),
                        Pair<Int, Float>(6, 35f),
                        Pair<Int, Float>(9, 8f),
                        Pair<Int, Float>(7, 10f),
                        Pair<Int, Float>(8, (-8).toFloat())
                    ),
                    hslData = listOf<Triple<Int, Int, Float>>()
                )
            )
            // F02 adds keys 10 and 13, which F01 does not use, so the key set varies from preset
            // to preset.
            grids.add(
                Preset(
                    data = listOf<Pair<Int, Float>>(
                        Pair<Int, Float>(0, 1f),
                        Pair<Int, Float>(2, 35f),
                        Pair<Int, Float>(3, (-84).toFloat()),
                        Pair<Int, Float>(4, 67f),
                        Pair<Int, Float>(5, (-54).toFloat()),
                        Pair<Int, Float>(6, 100f),
                        Pair<Int, Float>(7, 20f),
                        Pair<Int, Float>(9, 5f),
                        Pair<Int, Float>(10, 4f),
                        Pair<Int, Float>(13, 50f)
                    ),
                    hslData = listOf<Triple<Int, Int, Float>>()
                )
            )
            // F03 is the first preset with a non-empty hslData, holding a single triple.
            grids.add(
                Preset(
                    data = listOf<Pair<Int, Float>>(
                        Pair<Int, Float>(0, 7f),
                        Pair<Int, Float>(1, (-7).toFloat()),
                        Pair<Int, Float>(2, (-20).toFloat()),
                        Pair<Int, Float>(3, (-30).toFloat()),
                        Pair<Int, Float>(4, 14f),
                        Pair<Int, Float>(5, (-40).toFloat()),
                        Pair<Int, Float>(7, 62f),
                        Pair<Int, Float>(8, 10f),
                        Pair<Int, Float>(9, 20f),
                        Pair<Int, Float>(13, 50f)
                    ),
                    hslData = listOf<Triple<Int, Int, Float>>(
                        Triple<Int, Int, Float>(1, 1, 40f)
                    )
                )
            )
            // F04 sets key 3 to -100f, the lowest value in this list; across all presets, values
            // stay within -100f to 100f.
            grids.add(
                Preset(
                    data = listOf<Pair<Int, Float>>(
                        Pair<Int, Float>(0, 10f),
                        Pair<Int, Float>(1, 30f),
                        Pair<Int, Float>(2, (-16).toFloat()),
                        Pair<Int, Float>(3, (-100).toFloat()),
                        Pair<Int, Float>(8, 30f),
                        Pair<Int, Float>(9, (-20).toFloat()),
                        Pair<Int, Float>(10, 20f),
                        Pair<Int, Float>(13, 65f)
                    ),
                    hslData = listOf<Triple<Int, Int, Float>>()
                )
            )
            // F05 omits key 3 and has eight entries, so the length of data differs between
            // presets.
            grids.add(
                Preset(
                    data = listOf<Pair<Int, Float>>(
                        Pair<Int, Float>(0, 3f),
                        Pair<Int, Float>(1, 20f),
                        Pair<Int, Float>(2, (-11).toFloat()),
                        Pair<Int, Float>(4, 20f),
                        Pair<Int, Float>(8, 20f),
                        Pair<Int, Float>(9, (-20).toFloat()),
                        Pair<Int, Float>(10, 10f),
                        Pair<Int, Float>(13, 60f)
                    ),
                    hslData = listOf<Triple<Int, Int, Float>>()
                )
            )
            grids.add(
                Preset(
                    data = listOf<Pair<Int, Float>>(
                        Pair<Int, Float>(0, 10f),
                        Pair<Int, Float>(1, 16f),
                        Pair<Int, Float>(2, (-20).toFloat()),
                        Pair<Int, Float>(3, (-100).toFloat()),
                        Pair<Int, Float>(4, 45f),
                        Pair<Int, Float>(7, 20f),
                        Pair<Int, Float>(8, 10f),
                        Pair<Int, Float>(9, 3f)
                    ),
                    hslData = listOf<Triple<Int, Int, Float>>()
                )
            )
            // F07 has three hslData triples, more than any other preset: two share the first
            // element 1, and two share the second element 2.
            grids.add(
                Preset(
                    data = listOf<Pair<Int, Float>>(
                        Pair<Int, Float>(0, 5f),
                        Pair<Int, Float>(3, (-60).toFloat()),
                        Pair<Int, Float>(4, 40f),
                        Pair<Int, Float>(8, 15f),
                        Pair<Int, Float>(9, (-50).toFloat())
                    ),
                    hslData = listOf<Triple<Int, Int, Float>>(
                        Triple<Int, Int, Float>(1, 1, 30f),
                        Triple<Int, Int, Float>(1, 2, 10f),
                        Triple<Int, Int, Float>(2, 2, 30f)
                    )
                )
            )
            // F08 is the only preset without a key 0 entry.
            grids.add(
                Preset(
                    data = listOf<Pair<Int, Float>>(
                        Pair<Int, Float>(1, 40f),
                        Pair<Int, Float>(2, (-20).toFloat()),
                        Pair<Int, Float>(3, (-80).toFloat()),
                        Pair<Int, Float>(4, 60f),
                        Pair<Int, Float>(8, 25f),
                        Pair<Int, Float>(13, 53f)
                    ),
                    hslData = listOf<Triple<Int, Int, Float>>()
                )
            )
            // F09 takes extreme values on several keys: -100f on 3 and 5, and 100f on 4 and 6.
            grids.add(
                Preset(
                    data = listOf<Pair<Int, Float>>(
                        Pair<Int, Float>(0, 10f),
                        Pair<Int, Float>(1, (-20).toFloat()),
                        Pair<Int, Float>(3, (-100).toFloat()),
                        Pair<Int, Float>(4, 100f),
                        Pair<Int, Float>(5, (-100).toFloat()),
                        Pair<Int, Float>(6, 100f),
                        Pair<Int, Float>(9, 10f),
                        Pair<Int, Float>(13, 50f)
                    ),
                    hslData = listOf<Triple<Int, Int, Float>>()
                )
            )
            // F10 is the last preset. Appending after it yields F11, while inserting a preset
            // earlier shifts every later name by one.
            grids.add(
                Preset(
                    data = listOf<Pair<Int, Float>>(
                        Pair<Int, Float>(0, 10f),
                        Pair<Int, Float>(1, 14f),
                        Pair<Int, Float>(2, 11f),
                        Pair<Int, Float>(3, (-100).toFloat()),
                        Pair<Int, Float>(5, (-90).toFloat()),
                        Pair<Int, Float>(6, 40f),
                        Pair<Int, Float>(7, 10f),
                        Pair<Int, Float>(8, (-10).toFloat()),
                        Pair<Int, Float>(9, (-20).toFloat())
                    ),
                    hslData = listOf<Triple<Int, Int, Float>>()
                )
            )
            // Name the presets F01, F02, ...
            var i = 0
            // The size is read once, which holds because grids is not changed inside the loop.
            val ml: Int = grids.size
            while (i < ml) {
                // %02d zero-pads to at least two digits, and i + 1 makes names one-based: i = 0
                // gives F01 and i = 9 gives F10.
                grids.get(i).name = String.format("F%02d", i + 1)
                i++
            }
            // The declared type is the read-only List, although the object is the ArrayList built
            // above.
            return grids
        }
}
