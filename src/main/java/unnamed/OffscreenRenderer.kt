/*
 * Runs render work on a single background HandlerThread reached through a double-checked
 * singleton. start() creates the thread and queues the native initialize step as its first task.
 * requestRender() and post() then queue messages, which RenderHandler either passes to the
 * listener or runs as a carried Runnable. shutdown() drops pending messages, queues the native
 * release step and waits for the thread to end. Before start() or after a completed shutdown() the
 * handler is null, so listeners, render requests and posted tasks are silently ignored.
 */
package unnamed

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message

class OffscreenRenderer private constructor() {
    // 单例模式保证只有一个实例
    companion object {

        @Volatile
        private var instance: OffscreenRenderer? = null

        @JvmStatic
        fun getInstance(): OffscreenRenderer {
            if (instance == null) {
                synchronized(OffscreenRenderer::class.java) {
                    // 由于可以支持多线程 这里需要在判断一次 防止并发重复创建
                    if (instance == null) {
                        instance = OffscreenRenderer()
                    }
                }
            }
            return instance!!
        }
        const val MSG_RENDER = 999
    }

    private var renderThread: HandlerThread? = null
    private var renderHandler: RenderHandler? = null

    // 用于在渲染线程执行初始化和销毁操作的 Runnable
    object StartupTask : Runnable{
        override fun run() {
            NativeFuBridge.initialize()
        }

    }
    object ShutdownTask: Runnable {
        override fun run() {

            NativeFuBridge.release()

        }

    }


    fun setListener(listener: RenderListener) {
        renderHandler?.setListener(listener)
    }
    fun requestRender() {
        val message = Message()
        message.what = MSG_RENDER
        // Removing any waiting MSG_RENDER before sending a new one keeps at most one pending
        // render, so a burst of requests collapses into a single onRender call.
        renderHandler?.removeMessages(MSG_RENDER) // 移除之前队列中等待的渲染消息，以保证只渲染最新状态
        renderHandler?.sendMessage(message)
    }

    /**
     * 开启渲染线程
     */
    private fun startThread() {
        if (renderThread != null) {
            return
        }
        renderThread = HandlerThread("OffLineRenderHandler").apply {
            start()
            renderHandler = RenderHandler(looper).apply {
                post(StartupTask)
            }
        }
    }

    private fun stopThread() {
        if (renderThread == null) {
            return
        }
        renderHandler?.removeCallbacksAndMessages(null)
        // The queue is cleared first so that release runs right after the message currently in
        // progress. quitSafely still delivers this task because it was already due when the quit
        // was requested.
        renderHandler?.post(ShutdownTask)
        renderThread?.quitSafely()
        try {
            renderThread?.join()
            renderThread = null
            renderHandler = null
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    fun shutdown() {
        stopThread()
    }

    /**
     * 开启线程
     */
    fun start() {
        startThread()
    }


    fun post(r: Runnable) {
        val msg = Message()
        // what is left at 0, so handleMessage takes the Runnable branch instead of the render
        // branch.
        msg.obj = r
        renderHandler?.sendMessage(msg)
    }



    /**
     * 渲染监听接口
     */
    interface RenderListener {
        fun onRender()
    }

    class RenderHandler(looper: Looper) : Handler(looper) {
        private var listener: RenderListener? = null

        fun getListener(): RenderListener? = listener

        fun setListener(listener: RenderListener?) {
            this.listener = listener
        }

        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_RENDER) {
                listener?.onRender()
            } else {
                // 执行通过 post 投递的 Runnable
                val obj = msg.obj
                if (obj is Runnable) {
                    obj.run()
                }
            }
        }
    }
}
