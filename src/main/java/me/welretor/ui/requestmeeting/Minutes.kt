package me.welretor.ui.requestmeeting

/**
 * A meeting length in minutes.
 */
class Minutes<T : Number>(val value: T)
