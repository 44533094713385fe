package me.welretor

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import me.welretor.api.ApiService

object UserPrefs {

    private const val CONFIG = "config"
    private const val USER_ID = "user_id"

    /**
     * Only checks that the key exists; it does not check that the stored text parses.
     */
    fun isConfigDownloaded(context: Context): Boolean = getPreferences(context).contains(CONFIG)

    fun saveConfig(context: Context, config: String) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        getPreferences(context).edit().putString(CONFIG, config).apply()
    }

    /** The request ApiService.enqueue takes for the event config. */
    fun configIntent(context: Context): Intent = Intent(ApiService.ACTION_GET_CONFIG).setPackage(context.packageName)

    /** The signed-in user's id, null when nobody is signed in. */
    fun getUserId(context: Context): String? = getPreferences(context).getString(USER_ID, null)

    /**
     * All keys here share one private "user_prefs" file.
     */
    private fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE)
}
