package unnamed

import com.ralbenex.fu.R

/**
 * Lays out a beauty controller's items for the camera's beauty panel: the groups in tab order
 * (face, eyes, nose, mouth, eyebrows, skin), every item that has a value range with its group's
 * index, and the index of each group's first item.
 */
object BeautyDataLoader {
    fun load(controller: BaseBeautyController): BeautyListData {
        val groups = listOf(
            BeautyGroup(R.string.fu_face_face, controller.getFaceBeautyList()),
            BeautyGroup(R.string.fu_face_eye, controller.getEyeBeautyList()),
            BeautyGroup(R.string.fu_face_nose, controller.getNoseBeautyList()),
            BeautyGroup(R.string.fu_face_mouth, controller.getMouthBeautyList()),
            BeautyGroup(R.string.fun_face_eyebrow, controller.getEyebrowBeautyList()),
            BeautyGroup(com.ralbenex.beautycamera.R.string.bc_skin, controller.getSkinBeautyList()),
        )
        val values = controller.getBeautyValues()
        val items = ArrayList<FuItem>()
        val offsets = ArrayList<Int>()
        groups.forEachIndexed { groupIndex, group ->
            offsets.add(items.size)
            val beans = group.beans.filter { values[it.key] != null }
            beans.forEachIndexed { i, bean ->
                items.add(FuItem(bean, values.getValue(bean.key), groupIndex, i == 0, i == beans.lastIndex))
            }
        }
        return BeautyListData(groups, items, offsets)
    }
}
