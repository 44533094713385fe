/*
 * Stores and loads a CCPA link setting (an enabled flag, link text and link URL) as three keys in
 * a private shared-preferences file. saveCcpaData normalizes its input before writing, so an
 * enabled flag is stored only together with non-blank text and URL, and otherwise all three values
 * are cleared. getCcpaData reads the keys back into CCPAData, whose isValid check tells callers
 * whether the link can be shown.
 */
package me.welretor.util.ccpa

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import me.welretor.util.LogTags

/**
 * Keeps the CCPA link settings in the app's unsecured shared preferences.
 * Use [CcpaPreferences.saveCcpaData] to save CCPA values and [CcpaPreferences.getCcpaData] to read them.
 */
class CcpaPreferences {

  data class CCPAData(
    val isEnabled: Boolean,
    val linkText: String?,
    val linkUrl: String?
  ) {

    /**
     * Returns true only when enabled, with non-blank text and a URL that parses to both a scheme
     * and a host; for example "example.com/privacy" has no scheme and fails.
     */
    fun isValid(): Boolean {
      if (!isEnabled) return false
      if (linkText.isNullOrBlank()) return false

      if (linkUrl.isNullOrBlank()) return false

      val uri = Uri.parse(linkUrl)
      return !uri.scheme.isNullOrBlank() && !uri.host.isNullOrBlank()
    }
  }

  companion object {

    /**
     * Missing keys default to disabled and null, so a state that was never saved reads back as
     * invalid.
     */
    fun getCcpaData(context: Context): CCPAData {
      val prefs = getPreferences(context)
      return CCPAData(
        isEnabled = prefs.getBoolean("ccpa_is_enabled", false),
        linkText = prefs.getString("ccpa_link_text", null),
        linkUrl = prefs.getString("ccpa_link_url", null)
      )
    }

    @JvmStatic
    fun saveCcpaData(context: Context, shouldShow: Boolean, linkText: String?, url: String?) {
      var validShouldShow = false
      var validLinkText: String? = null
      var validUrl: String? = null
      // A disabled flag and an enabled flag with blank text or URL both fall through to the same
      // cleared values.
      if (!shouldShow) {
        validShouldShow = false
        validLinkText = null
        validUrl = null
      } else if (linkText.isNullOrBlank() || url.isNullOrBlank()) {
        validShouldShow = false
        validLinkText = null
        validUrl = null
        Log.e(
          LogTags.TAG,
          "CCPA value is ENABLED, but the text or url are null/blank. Clearing all values"
        )
      } else {
        validShouldShow = shouldShow
        validLinkText = linkText
        validUrl = url
      }

      val prefs = getPreferences(context)
      // Passing null to putString removes that key, so a later getCcpaData returns the null
      // default; apply commits the edit asynchronously.
      prefs.edit()
        .putBoolean("ccpa_is_enabled", validShouldShow)
        .putString("ccpa_link_text", validLinkText)
        .putString("ccpa_link_url", validUrl)
        .apply()
    }

    private fun getPreferences(context: Context): SharedPreferences {
      return context.getSharedPreferences("app_unsecure_shared_prefs", Context.MODE_PRIVATE)
    }
  }
}
