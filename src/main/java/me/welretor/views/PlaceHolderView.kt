/*
 * Draws a placeholder with rounded corners and a soft horizontal highlight band whose position is
 * set through highlightPositionX. Each onDraw repaints an offscreen bitmap with the background
 * color and then the band shifted sideways. The bitmap is then drawn onto the view's canvas as a
 * rounded rectangle through a BitmapShader. The bitmap, its canvas and both shaders are rebuilt
 * only when the view size changes; colors and corner radius come from XML attributes, falling back
 * to resource defaults.
 */
package me.welretor.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import me.welretor.bainretailbankciosummit.R

class PlaceHolderView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

  private var backgroundColor: Int = ContextCompat.getColor(context, R.color.placeholder_default_background_color)
  private var highlightColor: Int = ContextCompat.getColor(context, R.color.placeholder_default_highlight_color)
  private var cornerRadius: Float = 0f

  private var bitmap: Bitmap? = null
  private lateinit var bitmapCanvas: Canvas

  /**
   * Fraction of the width at which the band's brightest point sits; the default -0.5 places the
   * whole band off the left edge. Nothing here calls invalidate, so the caller must trigger a
   * redraw after changing it.
   */
  var highlightPositionX: Float = -0.5f

  private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
  private val highlightPaint = Paint(Paint.ANTI_ALIAS_FLAG)

  init {
    attrs?.let { readAttributes(it) }
  }

  private fun readAttributes(attrs: AttributeSet) {
    val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PlaceHolderView, 0, 0)

    backgroundColor = typedArray.getColor(R.styleable.PlaceHolderView_placeholderBackgroundColor, backgroundColor)
    highlightColor = typedArray.getColor(R.styleable.PlaceHolderView_placeholderHighlightColor, highlightColor)
    cornerRadius = typedArray.getDimension(R.styleable.PlaceHolderView_placeholderCornerRadius, 0f)

    typedArray.recycle()
  }

  override fun onDraw(canvas: Canvas) {
    ensureBitmap()
    // Clearing first matters when backgroundColor has alpha, since drawColor alone would blend
    // over the previous frame.
    bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    bitmapCanvas.drawColor(backgroundColor)
    // The gradient peaks at width / 2, so shifting by this offset moves the peak to
    // highlightPositionX * width; with width 200 and position 0.5 the offset is 0 and the peak
    // sits at 100.
    val offsetX = highlightPositionX * width - (width / 2f)

    bitmapCanvas.save()
    bitmapCanvas.translate(offsetX, 0f)
    bitmapCanvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), highlightPaint)
    bitmapCanvas.restore()

    canvas.drawRoundRect(
      0f,
      0f,
      width.toFloat(),
      height.toFloat(),
      cornerRadius,
      cornerRadius,
      bitmapPaint
    )
  }

  private fun ensureBitmap() {
    // Zero width or height makes createBitmap throw, so this depends on onDraw running only after
    // layout has given the view a non-zero size.
    if (bitmap == null || bitmap!!.width != width || bitmap!!.height != height) {
      bitmap?.recycle()

      bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
      bitmapCanvas = Canvas(bitmap!!)

      // The shader samples the same bitmap that bitmapCanvas paints into, so drawRoundRect shows
      // its current contents clipped to the rounded corners.
      bitmapPaint.shader = BitmapShader(bitmap!!, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
      highlightPaint.shader = createHighlightGradient()
    }
  }

  private fun createHighlightGradient(): LinearGradient {
    // The band fades from the background color at alpha 25 up to the highlight color at alpha 60
    // in its middle and back again, spanning the width at creation time, which is why it is
    // rebuilt along with the bitmap.
    val backgroundCoreColor = Color.argb(25, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor))
    val highlightCoreColor = Color.argb(60, Color.red(highlightColor), Color.green(highlightColor), Color.blue(highlightColor))

    return LinearGradient(
      0f, height / 2f, width.toFloat(), height / 2f,
      intArrayOf(backgroundCoreColor, highlightCoreColor, backgroundCoreColor),
      floatArrayOf(0f, 0.5f, 1f),
      Shader.TileMode.CLAMP
    )
  }
}
