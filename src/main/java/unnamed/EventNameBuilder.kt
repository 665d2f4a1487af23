package unnamed

object EventNameBuilder {
    /** The feature label, the selected tag index and the tags joined by '&', e.g. "AI扩展&0&null". */
    fun build(actionName: String, selectedTagList: Int, totalTags: String?): String =
        "$actionName&$selectedTagList&$totalTags"
}
