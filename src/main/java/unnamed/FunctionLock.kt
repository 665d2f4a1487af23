package unnamed

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * Blocks the camera screen's other controls while one action (a capture, a panel switch) runs; observers hear each
 * change while [owner] is started.
 */
class FunctionLock(private val owner: LifecycleOwner) {
    private val locked = MutableLiveData(false)

    fun lock() {
        locked.value = true
    }

    fun unlock() {
        locked.value = false
    }

    fun isLocked(): Boolean = locked.value == true

    fun observe(observer: Observer<Boolean>) {
        locked.observe(owner, observer)
    }
}
