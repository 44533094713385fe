/*
 * Each requestMeeting builds a POST carrying the user id, the summit id and the minutes in force
 * at that moment, and adds it to ApiService's shared Volley queue. The reply is parsed off the
 * main thread; success and failure then go to every listener registered when Volley delivers, so
 * listeners hear about all of this handler's requests, not only their own.
 */
package me.welretor.ui.requestmeeting

import android.content.Context
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import java.util.concurrent.CopyOnWriteArrayList
import me.welretor.api.ApiService
import me.welretor.model.MeetingRequestResponse
import me.welretor.model.User
import org.json.JSONException
import org.json.JSONObject

/**
 * Sends meeting requests to the API server and tells each listener how they went.
 */
class MeetingRequestHandler(private val context: Context) {

    interface MeetingRequestListener {
        fun onSuccess(meetingRequestResponse: MeetingRequestResponse)
        fun onError(error: VolleyError)
    }

    // Listeners remove themselves while being called, so iteration works on a snapshot.
    private val listeners = CopyOnWriteArrayList<MeetingRequestListener>()

    /** The meeting length the next request asks for. */
    var minutes = 0

    fun addListener(listener: MeetingRequestListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: MeetingRequestListener) {
        listeners.remove(listener)
    }

    /**
     * minutes is copied into the request now, so changing it afterwards leaves requests already
     * queued unchanged.
     */
    fun requestMeeting(user: User, summitId: Int) {
        ApiService.queue.add(MeetingRequest(user, summitId, minutes))
    }

    private inner class MeetingRequest(
        private val user: User,
        private val summitId: Int,
        private val minutes: Int
    ) : Request<MeetingRequestResponse>(Method.POST, ApiService.url(context, "meeting-requests"),
        Response.ErrorListener { error -> listeners.forEach { it.onError(error) } }) {

        // Volley sends these as a form-encoded body.
        override fun getParams(): Map<String, String> =
            mapOf("user_id" to user.id, "summit_id" to summitId.toString(), "minutes" to minutes.toString())

        override fun parseNetworkResponse(response: NetworkResponse): Response<MeetingRequestResponse> = try {
            val json = JSONObject(String(response.data))
            // A missing or mistyped id, minutes or status key, like a body that isn't JSON, throws
            // JSONException and so reaches the error listeners as a ParseError; the null cache
            // entry keeps the reply out of any cache.
            Response.success(MeetingRequestResponse(json.getInt("id"), json.getInt("minutes"), json.getString("status")), null)
        } catch (e: JSONException) {
            Response.error(ParseError(e))
        }

        override fun deliverResponse(response: MeetingRequestResponse) {
            listeners.forEach { it.onSuccess(response) }
        }
    }
}
