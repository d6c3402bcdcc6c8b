/*
 * Shows running operations as rows with a name, an action label, size, percent, count, a progress
 * bar and a cancel button. getView reuses rows through a ProgressViewHolder kept in each row's
 * tag. The holder's bind splits the row into fields set once per operation and fields refreshed on
 * every call. All cancel buttons share the one listener passed in, and each button's tag holds its
 * row position so that listener can tell the rows apart.
 */
package com.cyvelia.explorerfile.filemanager.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvelia.explorerfile.filemanager.R;
import com.cyvelia.explorerfile.filemanager.task.BaseOperation;
import com.cyvelia.explorerfile.filemanager.task.ExtractProgress;

import java.util.List;

public class ProgressListAdapter extends ArrayAdapter<BaseOperation> {
    private Context context;
    private View.OnClickListener cancelClickListener;

    public ProgressListAdapter(Context context, List<BaseOperation> items, View.OnClickListener cancelClickListener) {
        // getView overrides the default row creation and inflates file_progress_item itself, so
        // the resource id passed here is 0.
        super(context, 0, items);
        this.context = context;
        this.cancelClickListener = cancelClickListener;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        BaseOperation item = getItem(position);
        ProgressViewHolder holder;
        if (convertView == null) {
            // Inflating with the parent but false keeps the parent's layout params without
            // attaching the row, which the list does itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.file_progress_item, parent, false);
            holder = new ProgressViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ProgressViewHolder)convertView.getTag();
        }
        holder.bind(item, position);
        return convertView;
    }

    /**
     * Keeps the view lookups for one row and the operation it last showed, which bind compares
     * against to decide what to reset.
     */
    public class ProgressViewHolder {
        private BaseOperation item;
        private TextView typeText;
        private TextView nameText;
        private TextView sizeText;
        private TextView percentText;
        private TextView countText;
        private ImageButton cancelButton;
        private ProgressBar totalProgressBar;

        public ProgressViewHolder(View itemView) {
            bindViews(itemView);
        }

        private void bindViews(View view) {
            typeText = view.findViewById(R.id.file_progress_item_tv_progress_type);
            nameText = view.findViewById(R.id.file_progress_item_tv_file_name);
            sizeText = view.findViewById(R.id.file_progress_item_tv_progress_size);
            percentText = view.findViewById(R.id.file_progress_item_tv_progress_percent);
            countText = view.findViewById(R.id.file_progress_item_tv_progress_count);
            cancelButton = view.findViewById(R.id.file_progress_item_ib_cancel);
            // The listener is attached once per inflated row. Which row was tapped is told later
            // by the position tag that bind sets.
            cancelButton.setOnClickListener(cancelClickListener);
            totalProgressBar = view.findViewById(R.id.file_progress_item_pb_total_progress);
        }

        public void bind(BaseOperation item, int position) {
            // A null item leaves the row showing whatever it showed before.
            if (item != null) {
                ExtractProgress progress = item.getProgress();
                // Static fields only change when the holder is rebound to another operation
                if (this.item == null || this.item != item) {
                    // For example, a row showing operation A at position 0 that is bound to A
                    // again after a notify keeps its name, type and max. Bound to operation B
                    // instead, it resets all three.
                    this.item = item;
                    nameText.setText(progress.getProgressText());
                    typeText.setText(item.getActionLabel());
                    totalProgressBar.setMax(progress.getProgressMax());
                }
                // These fields refresh on every bind, so notifyDataSetChanged updates progress
                // without resetting name, type or max. The position tag follows the row's position.
                cancelButton.setTag(Integer.valueOf(position));
                sizeText.setText(progress.getSizeText());
                percentText.setText(progress.getProgressPercent());
                countText.setText(context.getString(R.string.simple_progress_size, progress.getCountText()));
                totalProgressBar.setProgress(progress.getProgressValue());
            }
        }
    }
}
