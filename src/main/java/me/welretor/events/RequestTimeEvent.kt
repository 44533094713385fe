package me.welretor.events

/**
 * Posted when a meeting length is picked.
 */
class RequestTimeEvent<T>(val time: T, val type: Int)
