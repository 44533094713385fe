/*
 * Colour and size helpers that work from the context's theme and display metrics.
 */
package me.welretor.ui.util

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import kotlin.math.roundToInt
import me.welretor.bainretailbankciosummit.R

object DisplayUtils {

    /** The opaque colour of a 0xRRGGBB value. */
    fun getColor(context: Context, rgb: Int): Int = Color.BLACK or rgb

    /** The theme's primary colour. */
    fun getThemeColor(context: Context): Int {
        val value = TypedValue()
        // Resolving references gives the final colour; if the attribute is missing, data keeps its
        // default of 0.
        context.theme.resolveAttribute(R.attr.colorPrimary, value, true)
        return value.data
    }

    /**
     * At density 2.625, 10dp is 26.25 pixels, rounded to 26.
     */
    fun dpToPx(dp: Int, context: Context): Int = (dp * context.resources.displayMetrics.density).roundToInt()
}
