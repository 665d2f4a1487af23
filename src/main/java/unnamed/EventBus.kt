package unnamed

import com.ralbenex.commont.liveeventbus.MessageBus

/** The app's message bus (load, toast and event channels) as Kotlin callers reach it. */
val EventBus: MessageBus get() = MessageBus.INSTANCE
