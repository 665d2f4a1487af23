/*
 * Holds mutable destination, source and outside area states plus a two-dimensional array of area
 * states.
 */
package unnamed

data class Area2DMapState(
    var DestAreaState: AreaState,
    var SourceAreaState: AreaState,
    var OutsideAreaState: AreaState,
    var Areas:Array<Array<AreaState>>,
)
