package unnamed

/**
 * Whether the export page requires AIGC metadata of every request. A build-variant switch the tree does not define,
 * so it is off: the editors' requests (photo fix, collage, eraser, body) carry no AigcInfo, and with it on the export
 * page refuses them ("AIGC Metadata is enabled, but AigcInfo is null").
 */
fun isAigcInfoEnabled(): Boolean = false
