/*
 * Turns an action intent into a Volley request, stores a fetched config, and reports through the
 * caller's ResultReceiver with RESULT_SUCCESS or RESULT_FAILURE. App.instance supplies the
 * context, so App.onCreate must have run before enqueue is called.
 */
package me.welretor.api

import android.content.Context
import android.content.Intent
import android.os.ResultReceiver
import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.NoCache
import com.android.volley.toolbox.StringRequest
import me.welretor.App
import me.welretor.UserPrefs
import me.welretor.bainretailbankciosummit.R
import me.welretor.util.AppLog
import me.welretor.util.ccpa.CcpaPreferences
import org.json.JSONException
import org.json.JSONObject

/**
 * Runs the API calls that intents name against the API server at R.string.api_base_url. Volley
 * does the network work on its own threads and delivers on the main thread.
 */
object ApiService {

    const val ACTION_GET_CONFIG = "me.welretor.api.GET_CONFIG"
    const val RESULT_SUCCESS = 3
    const val RESULT_FAILURE = 2

    /**
     * Created and started on first use; with NoCache every request goes to the network, and
     * MeetingRequestHandler adds its requests to this same queue.
     */
    val queue: RequestQueue by lazy { RequestQueue(NoCache(), BasicNetwork(HurlStack())).apply { start() } }

    /**
     * The path is appended as is, so "config" yields the base string followed directly by config;
     * any separator must end the base string.
     */
    fun url(context: Context, path: String): String = context.getString(R.string.api_base_url) + path

    fun enqueue(intent: Intent, receiver: ResultReceiver) {
        val app = App.instance
        // Any other action fails at once, before any network work.
        when (intent.action) {
            ACTION_GET_CONFIG -> queue.add(StringRequest(url(app, "config"), { body ->
                try {
                    // The config is stored before success is sent, so a receiver that sees success
                    // can rely on UserPrefs.isConfigDownloaded.
                    storeConfig(app, body)
                    receiver.send(RESULT_SUCCESS, null)
                } catch (e: JSONException) {
                    AppLog.error("ApiService", "Unreadable config", e)
                    receiver.send(RESULT_FAILURE, null)
                }
            }, { error ->
                AppLog.error("ApiService", "Config download failed", error)
                receiver.send(RESULT_FAILURE, null)
            }))
            else -> receiver.send(RESULT_FAILURE, null)
        }
    }

    private fun storeConfig(context: Context, body: String) {
        // Throws JSONException when the body isn't a JSON object or has no ccpa object; saveConfig
        // below then never runs, so the stored config keeps its earlier state.
        val ccpa = JSONObject(body).getJSONObject("ccpa")
        CcpaPreferences.saveCcpaData(
            context, ccpa.optBoolean("enabled"), ccpa.optString("text", null), ccpa.optString("url", null)
        )
        UserPrefs.saveConfig(context, body)
    }
}
