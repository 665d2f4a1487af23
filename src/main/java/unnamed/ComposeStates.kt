package unnamed

object ComposeStates {
    /**
     * The strongest unlock limit among the params that carry a weight on the given faces: 2 when
     * a VIP param is used, 1 when only limited-free ones are, 0 when none.
     */
    fun resolveLimitType(store: WeightStore, ids: List<Int>, params: UnlockParams): Int {
        var type = 0
        store.forEachWeight(ids) { _, param, _ ->
            if (param in params.vipParams) {
                type = 2
            } else if (type == 0 && param in params.limitedFreeParams) {
                type = 1
            }
        }
        return type
    }
}
