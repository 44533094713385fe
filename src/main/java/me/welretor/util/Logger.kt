/*
 * Passes tag and message straight to Android's Log at info, warning or error level; @JvmStatic
 * serves Java callers.
 */
package me.welretor.util

import android.util.Log

object Logger {

    @JvmStatic
    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    fun warn(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    @JvmStatic
    fun error(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
