package me.welretor.util

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Process-wide flag raised while the app holds the database for startup work.
 */
object BusyFlag {

    /**
     * Atomic, so any thread may raise or lower it.
     */
    private val busy = AtomicBoolean(false)

    fun setBusy(isBusy: Boolean) {
        busy.set(isBusy)
    }
}
