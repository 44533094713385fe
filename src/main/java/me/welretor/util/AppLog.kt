/*
 * Sends errors to Android's log, with the throwable's trace when given.
 */
package me.welretor.util

import android.util.Log

object AppLog {

    @JvmStatic
    @JvmOverloads
    fun error(tag: String, msg: String, throwable: Throwable? = null) {
        Log.e(tag, msg, throwable)
    }
}
