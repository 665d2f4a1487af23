package com.ralbenex.delivery

import unnamed.PackState
import unnamed.PackStates

/**
 * Empty pack states with a zero timestamp.
 */
internal class EmptyPackStates : PackStates {
  override fun getTimestamp(): Long {
    return 0
  }

  /**
   * Always empty, so filters over entries yield nothing.
   */
  override fun getEntries(): Map<String, PackState> {
    return emptyMap()
  }
}
