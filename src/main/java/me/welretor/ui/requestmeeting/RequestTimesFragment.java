/*
 * Shows the fixed meeting-length choices for a meeting request as a vertical list. The host
 * creates it through newInstance, which stores the selected user in the arguments under the key
 * "User". Once the view exists, it sets the action bar title and attaches a TimeOptionsAdapter to
 * the inflated RecyclerView. The action bar's home button is handed back to the hosting
 * RequestMeetingActivity, so the fragment must live inside that activity.
 */
package me.welretor.ui.requestmeeting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import me.welretor.bainretailbankciosummit.R;
import me.welretor.model.User;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.util.DividerItemDecoration;

public class RequestTimesFragment extends BaseFragment {

    RecyclerView recyclerView;

    private TimeOptionsAdapter adapter;


    /**
     * Packs the selected user as a Serializable argument, so it is kept when the system recreates
     * the fragment from its arguments.
     */
    public static RequestTimesFragment newInstance(User selectedUser) {
        Bundle args = new Bundle();
        args.putSerializable("User", selectedUser);
        RequestTimesFragment fragment = new RequestTimesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment would not receive onOptionsItemSelected, and the home
        // button below would never reach navigateBack.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recycler_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setActionBarTitle(R.string.request_times_title);
        recyclerView = view.findViewById(R.id.recycler_view);
        // The adapter always reports three rows, so the list size never changes after setup.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null, false, true));
        adapter = new TimeOptionsAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The cast assumes the host activity is a RequestMeetingActivity and throws
            // ClassCastException under any other host.
            case android.R.id.home:
                ((RequestMeetingActivity) getActivity()).navigateBack();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }



}
