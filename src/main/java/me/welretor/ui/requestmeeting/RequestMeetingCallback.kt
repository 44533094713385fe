package me.welretor.ui.requestmeeting

import com.android.volley.VolleyError
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import me.welretor.model.MeetingRequestResponse
import me.welretor.model.User
import me.welretor.ui.Resource

class RequestMeetingCallback(
    private val continuation: Continuation<Resource<MeetingRequestResponse>>,
    private val handler: MeetingRequestHandler,
    private val user: User,
    private val summitId: Int
) : MeetingRequestHandler.MeetingRequestListener {

    override fun onSuccess(meetingRequestResponse: MeetingRequestResponse) {
        continuation.resume(Resource.Success(meetingRequestResponse))
        // Removing the listener stops a later response from resuming the same continuation a
        // second time.
        handler.removeListener(this)
    }

    override fun onError(error: VolleyError) {
        continuation.resume(Resource.Failure(error))
        handler.removeListener(this)
    }
}
