package me.welretor.cache.receiver

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver

/**
 * Hands each result on to its callback, on the given handler's thread.
 */
class CallbackResultReceiver(handler: Handler) : ResultReceiver(handler) {

    /**
     * Results that arrive before a callback is set are dropped.
     */
    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        // Replaces any earlier callback; only the latest one hears later results.
        this.callback = callback
    }

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        callback?.onReceiveResult(resultCode, resultData)
    }

    interface Callback {
        fun onReceiveResult(resultCode: Int, resultData: Bundle?)
    }
}
