/*
 * Owns every colour-adjustment state that the filter palette works with and tracks the active one
 * in a single Compose state. The two slider states, the tone palette and the eight per-colour
 * palette states are each built once, when the store is created. selectItem maps a group index and
 * an item index to one of these objects and writes it into selectedPaletteState, which starts at
 * the second slider state. The palettes can also be reached by colour index through states and
 * forEachPalette. Both are backed by the same map, so the selected objects and the iterated
 * objects are the same instances.
 */
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * 滤镜调色板存储类，用于管理多个调色板状态
 * 包含第一个滑块状态、第二个滑块状态和8个不同的调色板状态
 */
class FilterPaletteStore {
    /**
     * 第一个滑块状态
     */
    val firstSliderState: ImageFixAdjustState2 = ImageFixAdjustState2()

    /**
     * 第二个滑块状态
     */
    val secondSliderState = ImageAdjustState()


    /**
     * AdjustSliderState receives four int rows of differing lengths (7, 8, 4 and 2 entries) as one
     * nested array.
     */
    val tonePalette = AdjustSliderState(
        arrayOf(
            intArrayOf(-2434342, -3505459, -9132063, -7873073, -6040137, -476052, -41417),
            intArrayOf(-3815995, -2048795, -8017921, -7150895, -6102146, -2106778, -2388401, -2671556),
            intArrayOf(-12679937, 1858919167, -2076, -12198),
            intArrayOf(-9842295, -1088555)
        )
    )

    /**
     * 8个预设的调色板选项
     */
    val palette0 = ImageFixAdjustState(
        listOf(
            ColorRange(-2555654, -2390994),
            ColorRange(-11052, -48831),
            ColorRange(-2039584, -27243)
        )
    )
    /**
     * From palette1 onward, the first range of palette N ends on the value that starts the first
     * range of palette N+2. The chain wraps, so palette6 ends where palette0 starts and palette7
     * ends where palette1 starts. Editing one endpoint therefore breaks that link.
     */
    val palette1 = ImageFixAdjustState(
        listOf(
            ColorRange(-65536, -531146),
            ColorRange(-10322, -25286),
            ColorRange(-2171170, -17030)
        )
    )
    val palette2 = ImageFixAdjustState(
        listOf(
            ColorRange(-34048, -7881905),
            ColorRange(-922412, -9139),
            ColorRange(-2697514, -5745)
        )
    )
    val palette3 = ImageFixAdjustState(
        listOf(
            ColorRange(-531146, -8726805),
            ColorRange(-3809600, -11934424),
            ColorRange(-1710619, -7741064)
        )
    )
    val palette4 = ImageFixAdjustState(
        listOf(
            ColorRange(-7881905, -12298849),
            ColorRange(-5121317, -10361112),
            ColorRange(-2302756, -8454914)
        )
    )
    val palette5 = ImageFixAdjustState(
        listOf(
            ColorRange(-8726805, -7470854),
            ColorRange(-5324323, -13992458),
            ColorRange(-2105377, -9130753)
        )
    )
    val palette6 = ImageFixAdjustState(
        listOf(
            ColorRange(-12298849, -2555654),
            ColorRange(-2242569, -5873409),
            ColorRange(-2697514, -4487172)
        )
    )
    /**
     * The second and third ranges here share the same end value.
     */
    val palette7 = ImageFixAdjustState(
        listOf(
            ColorRange(-7470854, -65536),
            ColorRange(-3815995, -763672),
            ColorRange(-1842205, -763672)
        )
    )

    /**
     * 当前选中的调色板状态
     */
    var selectedPaletteState: MutableState<AdjustmentState> = mutableStateOf(secondSliderState)

    /**
     * 懒加载的调色板映射，用于通过索引快速访问对应的调色板状态
     */
    private val paletteMap by lazy {
        // Keys 0 to 7 map to the very instances held in the palette fields. Because the map is
        // built on first access, those fields already exist when it runs.
        mapOf(
            0 to palette0,
            1 to palette1,
            2 to palette2,
            3 to palette3,
            4 to palette4,
            5 to palette5,
            6 to palette6,
            7 to palette7
        )
    }

    /** The eight HSL colour states by colour index (0-7). */
    val states: Map<Int, ImageFixAdjustState> get() = paletteMap

    /**
     * 遍历所有调色板状态并执行指定操作
     *
     * @param action 对每个调色板状态执行的操作，参数为索引和调色板状态
     */
    fun forEachPalette(action: (Int, ImageFixAdjustState) -> Unit) {
        // Iterates in key order from 0 to 7, because mapOf keeps insertion order.
        paletteMap.forEach { (index, state) -> action(index, state) }
    }

    /**
     * 根据索引选择对应的调色板或滑块状态
     *
     * @param groupIndex 分组索引，2 使用第二个滑块状态，3 使用色调调色板，4 使用第一个滑块状态，5 按 itemIndex 使用对应的调色板状态
     * @param itemIndex 分组 5 中的调色板索引
     */
    fun selectItem(groupIndex: Int, itemIndex: Int = 0) {
        // Any group index other than 2, 3, 4 or 5 leaves the current selection unchanged.
        // itemIndex is ignored for groups 2 to 4.
        when (groupIndex) {
            2 -> {
                selectedPaletteState.value = secondSliderState
            }

            3 -> {
                selectedPaletteState.value = tonePalette
            }

            4 -> {
                selectedPaletteState.value = firstSliderState
            }

            5 -> {
                // An itemIndex outside 0 to 7 is ignored and the previous selection stays. For
                // example, selectItem(5, 8) changes nothing, while selectItem(5) selects palette0
                // through the default index.
                when (itemIndex) {
                    0 -> selectedPaletteState.value = palette0
                    1 -> selectedPaletteState.value = palette1
                    2 -> selectedPaletteState.value = palette2
                    3 -> selectedPaletteState.value = palette3
                    4 -> selectedPaletteState.value = palette4
                    5 -> selectedPaletteState.value = palette5
                    6 -> selectedPaletteState.value = palette6
                    7 -> selectedPaletteState.value = palette7
                }
            }
        }
    }
}
