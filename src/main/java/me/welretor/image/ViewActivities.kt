package me.welretor.image

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.StatFs
import android.view.View

object ViewActivities {

    /** Below this many free bytes in the app's data folder the app does not start. */
    private const val MIN_FREE_BYTES = 50L * 1024 * 1024

    fun isLowDiskSpace(context: Context): Boolean =
        StatFs(context.applicationInfo.dataDir).availableBytes < MIN_FREE_BYTES

    /**
     * The activity behind the view's context, unwrapping context wrappers; null when there is none.
     */
    fun findActivity(view: View): Activity? {
        var context: Context? = view.context
        // Stops at the first context that is not a wrapper; an activity can only be found through
        // a chain of wrappers.
        while (context is ContextWrapper) {
            if (context is Activity) return context
            context = context.baseContext
        }
        return null
    }
}
