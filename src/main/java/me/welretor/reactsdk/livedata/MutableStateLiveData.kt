package me.welretor.reactsdk.livedata

import androidx.lifecycle.LiveData

/**
 * LiveData whose value its owner reads and sets directly, or posts from any thread.
 */
class MutableStateLiveData<T> : LiveData<T>() {

    fun get(): T? = value

    /**
     * Main thread only; setValue throws on any other thread.
     */
    fun set(value: T) {
        setValue(value)
    }

    /**
     * If several posts arrive before the main thread runs, only the last is delivered.
     */
    fun post(value: T) {
        postValue(value)
    }
}
