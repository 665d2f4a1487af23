/*
 * Holds at most one owner at a time, keyed by a Long id, with NO_OWNER (Long.MIN_VALUE) meaning
 * free. tryAcquire succeeds only on a free lock and only if the optional validator agrees. release
 * frees the lock only for the current owner, so callers pair the two calls with the same id, for
 * example one from nextId(). Neither the lock nor the id counter is synchronized.
 */
package unnamed

import androidx.annotation.MainThread

/**
 * 以 Long 类型 id 标识持有者的所有权锁。
 *
 * - `@MainThread`: owner/tryAcquire/release 内部没有同步,只应在主线程调用。
 *
 * - [describer]: 描述这把锁的文本,默认格式是 `ClassName@hexhash`。
 *
 * - [validator]: 在 tryAcquire 成功前被调用,返回 false 则失败。null 表示跳过校验。
 */
@MainThread
class OwnershipLock(
        val describer: (OwnershipLock) -> String = {
          "${OwnershipLock::class.java.simpleName}@${it.hashCode().toString(16)}"
        },
        private val validator: ((Long) -> Boolean)? = null) {

  /** 当前持有者的 id。NO_OWNER 表示未被持有。 */
  private var owner: Long = NO_OWNER



  fun isOwned(): Boolean = owner != NO_OWNER

  fun isOwnedBy(who: Long): Boolean = owner == who

  /** 请求持有锁。仅在未被持有且校验通过时成功;已被持有则失败。成功返回 true。 */
  fun tryAcquire(who: Long): Boolean {
    if (owner == NO_OWNER) {
      // The validator runs only while the lock is free; acquiring again with the current owner's
      // id still returns false, so the lock is not reentrant.
      if (validator != null && !validator.invoke(who)) {
        return false
      }
      owner = who
      return true
    }
    return false
  }

  /** 释放锁。非当前持有者调用无效果。返回 true 表示真的释放了,false 表示不是 owner。 */
  fun release(who: Long): Boolean {
    if (owner == who) {
      owner = NO_OWNER
      return true
    }
    return false
  }

  companion object {
    const val NO_OWNER = Long.MIN_VALUE

    const val ENABLED = true

    /** [nextId] 使用的递增计数器,跳过 NO_OWNER。 */
    private var counter: Long = Long.MIN_VALUE + 1

    fun nextId(): Long {
      var id = counter
      counter = id + 1
      // Past Long.MAX_VALUE the counter wraps to MIN_VALUE, which is NO_OWNER. For example, a call
      // that returns MAX leaves the counter at MIN, so the next call returns MIN + 1 and leaves
      // MIN + 2.
      if (id == NO_OWNER) {
        counter = Long.MIN_VALUE + 1
        id = counter
        counter = id + 1
      }
      return id
    }

    /**
     * 在 Logger3 已启用时执行 [block];执行结束后,若设置未被改动,则恢复进入前读到的值。
     */
    inline fun runScoped(block: Logger3.() -> Unit) {
      val level = Logger3.settings.level
      val mode = Logger3.settings.mode
      if (!Logger3.settings.enabled) {
        return
      }
      val previousLevel: Int
      val previousMode: Int
      synchronized(Logger3.settings) {
        previousLevel = Logger3.settings.level
        previousMode = Logger3.settings.mode
      }
      Logger3.settings.level = level
      Logger3.settings.mode = mode
      try {
        Logger3.block()
      } finally {
        synchronized(Logger3.settings) {
          // The earlier values are restored only if block left level and mode as they were on
          // entry; if block changed either one, its changes stay.
          if (Logger3.settings.level == level && Logger3.settings.mode == mode) {
            Logger3.settings.level = previousLevel
            Logger3.settings.mode = previousMode
          }
        }
      }
    }
  }
}
