/*
 * Shows work-log entries in a RecyclerView, one row per entry with a date, a background that marks
 * fixed entries, and a nested list of that entry's content lines. The outer adapter reads from the
 * list given to its constructor. Each bind builds a fresh inner ContentAdapter over the entry's
 * lines, and that adapter numbers the lines only when there is more than one. Both adapters
 * inflate their rows through the activity's layout inflater.
 */
package com.quaranix.valvivel.home.bookshelf.worklog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.feijinetwork.xiaoshuo.R;
import com.quaranix.valvivel.data.bean.WorkLog;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class WorkLogAdapter extends RecyclerView.Adapter<WorkLogAdapter.LogViewHolder> {
    /**
     * One formatter shared by all rows; the pattern gives a four-digit year, two-digit month and
     * two-digit day separated by slashes.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);

    private Activity activity;

    /**
     * Stored by reference as passed in, so items the owner later adds to this list are shown here
     * once the adapter is notified.
     */
    private List<WorkLog> logs;

    WorkLogAdapter(Activity activity, List<WorkLog> all) {
        this.activity = activity;
        this.logs = all;
    }

    @Override
    public LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LogViewHolder(activity.getLayoutInflater()
                .inflate(R.layout.item_worklog, parent, false));
    }

    @Override
    public void onBindViewHolder(LogViewHolder holder, int position) {
        WorkLog log = logs.get(position);

        // Fixed entries get the top-style background and all others the normal one; the choice is
        // remade on every bind, so a recycled row never keeps the old background.
        holder.rootView.setBackgroundResource(log.getFixed()
                ? R.drawable.bg_item_worklog_top : R.drawable.bg_item_worklog);

        String time;
        // Any exception while formatting the creation time is printed and the row shows "--", so
        // one bad entry does not stop the list from binding.
        try {
            time = dateFormat.format(log.getCreateAt());
        } catch (Exception e) {
            e.printStackTrace();
            time = "--";
        }
        holder.timeView.setText(time);

        // A new layout manager and a new ContentAdapter are set on every bind, so a recycled row
        // never shows the previous entry's lines.
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        holder.recyclerView.setAdapter(new ContentAdapter(log.getContent()));
    }

    @Override
    public int getItemCount() {
        return logs.size();
    }

    /**
     * Keeps the row root for the background, the date text, and the nested list of content lines.
     */
    public class LogViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView timeView;
        RecyclerView recyclerView;

        public LogViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            timeView = itemView.findViewById(R.id.time);
            recyclerView = itemView.findViewById(R.id.recycler_view);
        }
    }


    public class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView numberView;
        TextView contentView;

        public ContentViewHolder(View itemView) {
            super(itemView);
            numberView = itemView.findViewById(R.id.number);
            contentView = itemView.findViewById(R.id.text);
        }
    }

    /**
     * Declared as an inner class so it can use the outer adapter's activity to inflate its rows.
     */
    class ContentAdapter extends RecyclerView.Adapter<ContentViewHolder> {
        private List<String> lines;

        ContentAdapter(List<String> list) {
            this.lines = list;
        }

        @Override
        public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ContentViewHolder(activity.getLayoutInflater()
                    .inflate(R.layout.item_worklog_content, parent, false));
        }

        @Override
        public void onBindViewHolder(ContentViewHolder holder, int position) {

            // Numbers appear only for multi-line content: three lines show "1.", "2." and "3.",
            // while a single line hides the number view with GONE so it takes no space.
            if (lines.size() > 1) {
                // This is evaluated left to right, adding the integers first and then joining the
                // string, so position 0 shows "1." and not "01.".
                holder.numberView.setText(position + 1 + ".");
                holder.numberView.setVisibility(View.VISIBLE);
            } else {
                holder.numberView.setVisibility(View.GONE);
            }

            holder.contentView.setText(lines.get(position));
        }

        @Override
        public int getItemCount() {
            return lines.size();
        }
    }
}
