package unnamed

import java.util.UUID

/**
 * Gives each makeup material the key its preview image is cached under. Previews are rendered
 * from the page's photo, so the key carries a token of this provider (one per makeup page) and a
 * later page never reuses a preview of another photo.
 */
class LabelProvider {
    private val session = UUID.randomUUID().toString()

    fun getLabel(material: MaterialItemData): String =
        "makeup_${session}_${material.javaClass.simpleName}_${material.id}"
}
