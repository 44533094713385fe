package me.welretor.ui

/**
 * The state of a request: under way, answered, or failed.
 */
sealed class Resource<out T> {

    object Loading : Resource<Nothing>()

    data class Success<out T>(val value: T) : Resource<T>()

    data class Failure(val error: Throwable) : Resource<Nothing>()

    /**
     * Success and Failure both count as finished.
     */
    fun isLoading(): Boolean = this is Loading
}
