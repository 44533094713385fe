/*
 * Supplies exactly three rows, for fifteen minutes, thirty minutes and one hour, each with a clock
 * icon. A tap does not call back into a listener. It posts a RequestTimeEvent on the default
 * EventBus with 15, 30 or 60 minutes and a second argument of 0. A row's position decides both its
 * label and the minutes it posts, so the label and the value for a position must be kept in step.
 */
package me.welretor.ui.requestmeeting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import me.welretor.bainretailbankciosummit.R;
import me.welretor.events.RequestTimeEvent;

import org.greenrobot.eventbus.EventBus;

public class TimeOptionsAdapter extends RecyclerView.Adapter<TimeOptionsAdapter.TimeOptionViewHolder> {

    /**
     * Created from the first parent's context on first use and then reused for every later row,
     * including as the context for strings and drawables.
     */
    private LayoutInflater inflater;

    @Override
    public TimeOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // onBindViewHolder reads inflater without a null check. It relies on onCreateViewHolder
        // always running before the first bind.
        if(inflater==null) {
            inflater = LayoutInflater.from(parent.getContext());

        }
        View v = inflater.inflate(R.layout.request_details_row, parent, false);
        return new TimeOptionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TimeOptionViewHolder holder, int position) {
 
        holder.icon.setBackground(ContextCompat.getDrawable(inflater.getContext(), R.drawable.clock));
        // Positions outside 0–2 fall through and leave the recycled row's old text. getItemCount
        // keeps positions inside that range.
        switch (position) {
            case 0:
                holder.detailText.setText(inflater.getContext().getString(R.string.fifteen_minutes));
                break;
            case 1:
                holder.detailText.setText(inflater.getContext().getString(R.string.thirty_minutes));
                break;
            case 2:
                holder.detailText.setText(inflater.getContext().getString(R.string.one_hour));
                break;
        }

        // The listener captures the position at bind time. For example, a tap on row 1 posts
        // Minutes of 30 with 0 as the second argument.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (position) {
                    case 0:
                        EventBus.getDefault().post(new RequestTimeEvent<>(new Minutes<>(15),0));
                    break;

                    case 1:
                        EventBus.getDefault().post(new RequestTimeEvent<>(new Minutes<>(30),0));
                        break;

                    case 2:

                        EventBus.getDefault().post(new RequestTimeEvent<>(new Minutes<>(60),0));
                        break;
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // Must equal the number of cases handled in both switches above.
        return 3;
    }

    static class TimeOptionViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView detailText;
        public TimeOptionViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            detailText = itemView.findViewById(R.id.detail_text);
        }
    }


}
