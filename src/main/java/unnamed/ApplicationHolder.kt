/*
 * Supplies the process's Application: the first getApplication call fetches it reflectively from
 * ActivityThread.currentApplication and stores it in a volatile field that later calls return.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Application

object ApplicationHolder {

    @Volatile
    private var instance: Application? = null

    @JvmStatic
    fun init() {
    }

    fun getApplication(): Application {

        if (instance==null){
            synchronized(this::javaClass) {
                if (instance == null) {
                    instance=findApplication()
                }
            }
        }
        return instance!!
    }

    @SuppressLint("PrivateApi")
    private fun findApplication(): Application {
        val clazz = Class.forName("android.app.ActivityThread")
        val method = clazz.getMethod("currentApplication")
        // The method is static, so there is no receiver; a null result fails the non-null cast.
        return method.invoke(null) as Application
    }


}
