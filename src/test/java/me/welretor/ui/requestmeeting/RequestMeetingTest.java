/*
 * Opens the meeting-length screen for a user and summit 1, taps rows of its list, and compares the
 * status text with the requests the server recorded. open() must run first in each test because it
 * sets the activity that status() reads. requestsOf() filters the server's shared record by user
 * id, so each test sees only its own requests even though the record lasts the whole run.
 */
package me.welretor.ui.requestmeeting;

import static me.welretor.TestHost.app;
import static me.welretor.TestHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import me.welretor.TestHost;
import me.welretor.bainretailbankciosummit.R;
import me.welretor.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Meeting requests from a tapped length to the answer of the stand-in API server. Each test asks
 * for its own user, since the server keeps every request of the run.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestMeetingTest {

    private RequestMeetingActivity activity;

    private RecyclerView open(String userId) {
        TestHost.server();
        // The User extra and summit id 1 reach the server as user_id and summit_id, which
        // requestsOf() later reads back.
        Intent intent = new Intent(app(), RequestMeetingActivity.class)
                .putExtra("User", new User(userId))
                .putExtra(RequestMeetingActivity.EXTRA_SUMMIT_ID, 1);
        activity = Robolectric.buildActivity(RequestMeetingActivity.class, intent).setup().get();
        return activity.findViewById(R.id.recycler_view);
    }

    private String status() {
        return ((TextView) activity.findViewById(R.id.request_status)).getText().toString();
    }

    private static List<Map<String, String>> requestsOf(String userId) {
        return TestHost.server().meetingRequests().stream()
                .filter(request -> request.get("user_id").equals(userId)).collect(Collectors.toList());
    }

    @Test
    public void tappedLengthIsRequestedAndTheAnswerShows() {
        RecyclerView rows = open("ada");
        assertEquals("Meeting length", activity.getSupportActionBar().getTitle());
        assertEquals(3, rows.getChildCount());
        String[] labels = {"15 minutes", "30 minutes", "1 hour"};
        for (int i = 0; i < 3; i++) {
            assertEquals(labels[i], ((TextView) rows.getChildAt(i).findViewById(R.id.detail_text)).getText());
        }
        RecyclerView.LayoutManager layout = rows.getLayoutManager();
        // The list's decoration leaves no gap above the first row but adds space under the last.
        assertEquals(0, layout.getTopDecorationHeight(rows.getChildAt(0)));
        assertTrue(layout.getBottomDecorationHeight(rows.getChildAt(2)) > 0);

        rows.getChildAt(1).performClick();
        assertEquals("Sending your request…", status());
        // The answer comes later, so runUntil waits for a status that starts with the final
        // prefix.
        runUntil(() -> status().startsWith("Meeting request "));

        // Exactly one request was recorded for this user: 30 minutes from the tapped second row,
        // with answer 201.
        assertEquals(List.of(Map.of("user_id", "ada", "summit_id", "1", "minutes", "30", "answer", "201")), requestsOf("ada"));
        assertTrue(status(), status().matches("Meeting request \\d+ for 30 minutes: requested"));

        // The home item of the action bar finishes the screen.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedRequestShowsTheServersReason() {
        RecyclerView rows = open("grace");
        rows.getChildAt(0).performClick();
        // The first request succeeds, so the second, for one hour, is refused for the same summit.
        // The status then shows the server's message after the fixed prefix.
        runUntil(() -> status().startsWith("Meeting request "));

        rows.getChildAt(2).performClick();
        runUntil(() -> status().startsWith("The meeting request failed"));
        assertEquals("The meeting request failed: User grace already has a meeting request for summit 1", status());
    }

    @Test
    public void tapWhileLoadingSendsNothing() {
        RecyclerView rows = open("linus");
        rows.getChildAt(0).performClick();
        rows.getChildAt(2).performClick();
        runUntil(() -> status().startsWith("Meeting request "));
        // a later tap is sent, and refused; by its answer a second request of the first tap would have come too
        rows.getChildAt(1).performClick();
        runUntil(() -> status().startsWith("The meeting request failed"));

        List<String> minutes = requestsOf("linus").stream().map(request -> request.get("minutes")).collect(Collectors.toList());
        // Trace: the 15-minute tap is sent, and the one-hour tap made during loading is dropped.
        // The later 30-minute tap is sent and refused, so only 15 and 30 are recorded.
        assertEquals(List.of("15", "30"), minutes);
    }
}
