package unnamed

import com.ralbenex.bodybeautify.controller.eliminateacne.EliminateAcneProcessor

/**
 * An undo/redo step of the acne page, kept in the [EliminateAcneStore]'s history: [load] undoes it
 * on the processor and [put] redoes it.
 */
abstract class BaseItem : ImageCacheModel.Entry<EliminateAcneProcessor>()
