// Stand-in for the Alibaba network SDK's base network class, which no registry serves; the app names it
// unnamed.BaseNetwork. Only the constructor its subclass calls is here.
package unnamed

import android.content.Context

/** Stand-in for the network SDK's base network: it keeps the context and the network type it is given. */
open class BaseNetwork(val context: Context, val type: Int)
