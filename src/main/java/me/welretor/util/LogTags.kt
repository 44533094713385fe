/*
 * Holds a single string constant, TAG, inlined wherever it's used.
 */
package me.welretor.util

object LogTags {
    const val TAG = "BainSummit"
}
