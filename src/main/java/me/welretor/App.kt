package me.welretor

import android.app.Application

/**
 * The application; ApiService reaches the app's context through it, since its calls carry none.
 */
class App : Application() {

    /**
     * Set before anything else in the app runs; reading instance before this line throws, since it
     * is lateinit.
     */
    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        lateinit var instance: App
            private set
    }
}
