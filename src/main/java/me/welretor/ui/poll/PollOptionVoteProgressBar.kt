/*
 * Draws a horizontal fill whose width follows a vote percentage, either jumping to a new value or
 * animating from the value currently on screen. setPercent stores the target in percent and then
 * either starts the animator from displayedPercent or sets displayedPercent directly. Each
 * animator update writes displayedPercent and invalidates, and onDraw sizes the drawable from it.
 * The animator is paused when the view leaves the window and resumed when it returns.
 */
package me.welretor.ui.poll

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.content.ContextCompat
import kotlin.math.max
import me.welretor.bainretailbankciosummit.R
import me.welretor.ui.util.DisplayUtils

class PollOptionVoteProgressBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * The fraction actually drawn, which lags percent while an animation runs; a new animation
     * starts from it, so a change made mid-animation carries on from where the bar is.
     */
    private var displayedPercent = 0f
    /**
     * A 1dp floor on the fill width, so a zero percent still draws a sliver.
     */
    private val minWidth: Int
    private val animator = ValueAnimator()
    private var progressDrawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.poll_card_option_button_progress)

    var duration: Long = resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
        set(duration) {
            if (duration < 0) {
                // error() throws IllegalStateException, leaving both the field and the animator at
                // their previous duration.
                error("duration is less than 0")
            }
            field = duration
            animator.duration = duration
        }

    var percent: Float = 0f
        private set

    init {
        minWidth = DisplayUtils.dpToPx(1, context)

        // Set here for the default; the duration setter passes later changes on.
        animator.duration = duration
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.addUpdateListener { valueAnimator -> displayedPercent = valueAnimator.animatedValue as Float ; invalidate() }
    }

    override fun onDraw(canvas: Canvas) {
        // Percent is a fraction where 1 fills the padded width: width 200 with 10px padding on
        // each side gives 180, and 0.25 puts the right edge at 10 + 45 = 55.
        val workingWidth = width - paddingLeft - paddingRight
        val workingHeight = height - paddingTop - paddingBottom
        progressDrawable!!.setBounds(
                paddingLeft,
                paddingTop,
                paddingLeft + max((workingWidth * displayedPercent).toInt(), minWidth),
                paddingTop + workingHeight)
        progressDrawable!!.draw(canvas)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Only an animation paused by onDetachedFromWindow is resumed here.
        if (animator.isPaused) {
            animator.resume()
        }
    }

    override fun onDetachedFromWindow() {
        if (animator.isRunning) {
            animator.pause()
        }
        super.onDetachedFromWindow()
    }

    fun setPercent(percent: Float, animatedChange: Boolean) {
        this.percent = percent
        // A view not attached to a window skips animating and jumps straight to the value.
        if (animatedChange && isAttachedToWindow) {
            // Cancelling first stops any running animation, so the new one starts from whatever
            // value is on screen.
            animator.cancel()
            animator.setFloatValues(this.displayedPercent, percent)
            animator.start()
        } else {
            // Cancelled so that a running animation's next update cannot overwrite the value just
            // set.
            animator.cancel()
            this.displayedPercent = percent
            invalidate()
        }
    }

    fun setTintColor(tintColor: Int) {
        progressDrawable?.setTintList(ColorStateList.valueOf(tintColor))
        invalidate()
    }

    fun clearTint() {
        progressDrawable?.setTintList(null)
        invalidate()
    }
}
