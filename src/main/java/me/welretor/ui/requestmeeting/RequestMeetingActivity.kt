/*
 * Reads the user and summit id from the launching intent, adds the time-choice fragment once, and
 * shows the view model's result states in a status line. A picked length arrives as a
 * RequestTimeEvent, which sets the handler's minutes and asks the view model to request the
 * meeting.
 */
package me.welretor.ui.requestmeeting

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.android.volley.VolleyError
import me.welretor.bainretailbankciosummit.R
import me.welretor.events.RequestTimeEvent
import me.welretor.model.MeetingRequestResponse
import me.welretor.model.User
import me.welretor.ui.Resource
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Asks the chosen user ("User" extra) for a meeting at a summit (EXTRA_SUMMIT_ID): the user picks a
 * length, and the request's progress and answer show below the choices.
 */
class RequestMeetingActivity : AppCompatActivity() {

    private lateinit var user: User
    private var summitId = 0
    private lateinit var meetingRequestHandler: MeetingRequestHandler
    private lateinit var viewModel: RequestMeetingViewModel
    private lateinit var status: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_meeting)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The intent must carry a User under "User"; the cast throws otherwise. A missing summit
        // id becomes 0.
        user = intent.getSerializableExtra("User") as User
        summitId = intent.getIntExtra(EXTRA_SUMMIT_ID, 0)
        status = findViewById(R.id.request_status)
        meetingRequestHandler = MeetingRequestHandler(this)

        viewModel = ViewModelProvider(this).get(RequestMeetingViewModel::class.java)
        // The view model outlives recreation and observing replays its latest result, so the
        // status line comes back after rotation.
        viewModel.result.observe(this) { showResult(it) }

        // On recreation the fragment manager restores the fragment itself; adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, RequestTimesFragment.newInstance(user))
                .commit()
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with onStop, so the activity receives events only while started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRequestTimeEvent(event: RequestTimeEvent<Minutes<*>>) {
        // Minutes may wrap any Number; toInt truncates, so 45.9 becomes 45. It is set before the
        // view model call so requests the handler builds from now on carry it.
        meetingRequestHandler.minutes = event.time.value.toInt()
        viewModel.requestMeetingAvailability(meetingRequestHandler, user, summitId)
    }

    fun navigateBack() {
        // Goes through the dispatcher so registered back callbacks run before the default of
        // finishing.
        onBackPressedDispatcher.onBackPressed()
    }

    private fun showResult(result: Resource<MeetingRequestResponse>) {
        status.text = when (result) {
            is Resource.Loading -> getString(R.string.meeting_request_sending)
            is Resource.Success -> with(result.value) { getString(R.string.meeting_request_sent, id, minutes, status) }
            is Resource.Failure -> getString(R.string.meeting_request_failed, describe(result.error))
        }
    }

    /** The server's own words where it answered, else the error's. */
    private fun describe(error: Throwable): String =
        (error as? VolleyError)?.networkResponse?.data?.let { String(it) } ?: error.toString()

    companion object {
        const val EXTRA_SUMMIT_ID = "SummitId"
    }
}
