/*
 * Exposes the state of a meeting request as LiveData. requestMeetingAvailability sets Loading and
 * then, in viewModelScope, suspends until the handler's listener reports a result. It then posts
 * that Success or Failure to observers.
 */
package me.welretor.ui.requestmeeting

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch
import me.welretor.model.MeetingRequestResponse
import me.welretor.model.User
import me.welretor.reactsdk.livedata.MutableStateLiveData
import me.welretor.ui.Resource

class RequestMeetingViewModel : ViewModel() {

    private val mutableResult = MutableStateLiveData<Resource<MeetingRequestResponse>>()
    val result: LiveData<Resource<MeetingRequestResponse>> = mutableResult

    fun requestMeetingAvailability(meetingRequestHandler: MeetingRequestHandler, user: User, summitId: Int) {
        // While a request is loading, further calls are ignored, so only one request runs at a
        // time; a null or finished state lets a new one start.
        if (mutableResult.get()?.isLoading() != true) {
            mutableResult.set(Resource.Loading)
            viewModelScope.launch {
                val result = fetchMeetingAvailability(meetingRequestHandler, user, summitId)
                mutableResult.post(result)
            }
        }
    }

    private suspend fun fetchMeetingAvailability(
            handler: MeetingRequestHandler,
            user: User,
            summitId: Int) : Resource<MeetingRequestResponse> =
            suspendCoroutine{ continuation ->
                handler.addListener(RequestMeetingCallback(continuation, handler, user, summitId))
                handler.requestMeeting(user, summitId)
            }
}
