/*
 * Image operation holding a path index, a path count and a path group. Drawing returns the image
 * unchanged, and recycle empties the group.
 */
package unnamed

class PathNumOperate(
    var pathIndex: Int,
    // 当前path number
    var pathNum: Int = 0,
    val pathGroup: PathSegmentList,
    key: String
) : ImageSource2(key) {

    override fun recycle() {
        // 清除操作
        pathGroup.clear()
    }

    override fun draw(resources: PaintResources, image: ImageWrapper): ImageWrapper {
        return image
    }

    /**
     * Returns true for the default count of 0 until pathNum is assigned.
     */
    fun isPathNumZero(): Boolean {
        return pathNum == 0
    }

    override fun toString(): String {
        return "PathNumOperate(pathNum=$pathNum, pathGroup=$pathGroup, key=$key)"
    }

}
