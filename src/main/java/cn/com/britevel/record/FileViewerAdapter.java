/*
 * Lists one group's recordings, oldest first, in rows built in code with a name line and a
 * duration-and-time line. The data is read from DBHelper at construction and again whenever any
 * DBHelper insert fires the shared change listener. That listener is registered only while the
 * adapter is attached to a RecyclerView. A tap hands the recording's path to the single select
 * listener.
 */
package cn.com.britevel.record;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;

/**
 * 本组录音的列表：名称、时长与录制时间；点击选中该录音；有新录音时刷新
 */
public class FileViewerAdapter extends RecyclerView.Adapter<FileViewerAdapter.ViewHolder> {
    private final Context context;
    private final LinearLayoutManager layoutManager;
    private final DBHelper database;
    /**
     * Held in a field so the same instance is added on attach and removed on detach. A new
     * Runnable passed to remove would match nothing.
     */
    private final Runnable onChange = new Runnable() {
        @Override
        public void run() {
            reload();
        }
    };
    private List<DBHelper.Recording> recordings;
    private IOnSelectListener listener;

    public FileViewerAdapter(Context context, LinearLayoutManager layoutManager, String group) {
        this.context = context;
        this.layoutManager = layoutManager;
        this.database = new DBHelper(context.getApplicationContext(), group);
        // Loaded once here; later changes arrive only through reload.
        this.recordings = database.getRecordings();
    }

    /**
     * Replaces any earlier listener, so only one is kept.
     */
    public void addOnSelectListener(IOnSelectListener listener) {
        this.listener = listener;
    }

    private void reload() {
        recordings = database.getRecordings();
        notifyDataSetChanged();
        // Scrolls to the last row, which is the newest. max guards the empty list, where size
        // minus one would be -1.
        layoutManager.scrollToPosition(Math.max(0, recordings.size() - 1));
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        DBHelper.addOnChangeListener(onChange);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        DBHelper.removeOnChangeListener(onChange);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        // These padding values are raw pixels.
        row.setPadding(24, 16, 24, 16);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DBHelper.Recording recording = recordings.get(position);
        // length is read as milliseconds: 75000 gives 75 seconds, shown as 01:15 before the date
        // and time added.
        long seconds = recording.length / 1000;
        holder.name.setText(recording.name);
        holder.detail.setText(String.format(Locale.CHINA, "%02d:%02d  %s", seconds / 60, seconds % 60,
                DateFormat.format("yyyy-MM-dd HH:mm", recording.timeAdded)));
        // The click uses the recording bound at this position, not a lookup at click time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelect(recording.path);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return recordings.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView detail;

        ViewHolder(LinearLayout row) {
            super(row);
            name = new TextView(row.getContext());
            name.setTextColor(0xFF333333);
            detail = new TextView(row.getContext());
            detail.setTextColor(0xFF888888);
            row.addView(name);
            row.addView(detail);
        }
    }

    public interface IOnSelectListener {
        void onSelect(String path);
    }
}
