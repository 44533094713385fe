/*
 * Shows an underlined text view whose content and visibility come from the stored CCPA settings.
 * After inflation, outside the layout editor, bindCcpaLink reads CcpaPreferences and hides the
 * view when the data fails isValid. Otherwise it sets the text and a click listener that opens the
 * stored URL from the hosting activity through UrlOpener, or shows a toast when no activity is
 * found.
 */
package me.welretor.views

import android.content.Context
import android.graphics.Paint
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import me.welretor.bainretailbankciosummit.R
import me.welretor.image.ViewActivities
import me.welretor.ui.UrlOpener
import me.welretor.ui.util.DisplayUtils
import me.welretor.util.ccpa.CcpaPreferences

class CCPALinkTextView : AppCompatTextView {

  /**
   * Assigned only in bindCcpaLink after validation, and read by the click listener when it fires.
   */
  private lateinit var ccpaUrl: String

  constructor(context: Context) : super(context)

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

  init {
    paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
  }

  override fun onFinishInflate() {
    super.onFinishInflate()

    if (!isInEditMode) {
      bindCcpaLink()
    }
  }

  /**
   * Can be called again to re-read the settings; each call replaces the text, visibility and click
   * listener.
   */
  fun bindCcpaLink() {
    val ccpaData = CcpaPreferences.getCcpaData(context)

    if (!ccpaData.isValid()) {
      visibility = View.GONE
      return
    }

    visibility = View.VISIBLE
    // isValid has already rejected null or blank text and URL, so these requireNotNull calls do
    // not throw.
    text = requireNotNull(ccpaData.linkText)

    ccpaUrl = requireNotNull(ccpaData.linkUrl)
    setOnClickListener {
      val activity = ViewActivities.findActivity(this)
      if (activity != null) {
        UrlOpener.open(activity, Uri.parse(ccpaUrl), DisplayUtils.getColor(activity, 3092271))
      } else {
        Toast.makeText(
          context,
          R.string.Unable_to_open_URL,
          Toast.LENGTH_LONG
        )
          .show()
      }
    }
  }
}
