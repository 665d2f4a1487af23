package unnamed

import android.app.Application

/**
 * App start-up steps around the privacy agreement: [preInit] may run before the user agrees, [initAnalytics] only
 * after, which [onAgreementAccepted] starts when the implementer is the application itself. [onStart] and [onStop]
 * follow the signed-in session.
 */
interface LifecycleCallbacks2 {
    fun preInit(application: Application)

    fun initAnalytics(application: Application)

    fun onAgreementAccepted() {
        (this as? Application)?.let { initAnalytics(it) }
    }

    fun onStart() {
    }

    fun onStop() {
    }
}
