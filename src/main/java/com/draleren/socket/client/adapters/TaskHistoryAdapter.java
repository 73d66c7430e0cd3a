/*
 * Lists past tasks in a RecyclerView, each row showing the car number, queue id, creation date,
 * description and a currency-formatted amount. Column captions come from a separate HistoryItem
 * passed at construction rather than from fixed strings, and onBindViewHolder copies them into
 * every row next to the values. The holder looks up all nine text views once per inflated row, and
 * the list is read by position each time a row binds.
 */
package com.draleren.socket.client.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draleren.socket.client.R;
import com.draleren.socket.client.controllers.SessionManager;
import com.draleren.socket.client.datamodels.TaskHistory;

import java.util.ArrayList;

/**
 * This adapter is used to show task history.
 */
public class TaskHistoryAdapter extends RecyclerView.Adapter {

    private Activity mActivity;
    private ArrayList<TaskHistory.HistoryItem> mHistoryList;
    /**
     * Not a row of the list: its number, id, creation date and amount are used as caption text in
     * every row, and its description is never shown.
     */
    private TaskHistory.HistoryItem mHistoryTitle;

    public TaskHistoryAdapter(Activity activity, ArrayList<TaskHistory.HistoryItem> historyList, TaskHistory.HistoryItem historyTitle) {
        this.mActivity = activity;
        this.mHistoryList = historyList;
        this.mHistoryTitle = historyTitle;
    }

    /**
     * Create each item view.
     *
     * @param parent   View group.
     * @param viewType ViewType.
     * @return Get {@link TaskHistoryAdapter.TaskHistoryViewHolder}.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.task_history_item_layout, parent, false);
        return new TaskHistoryViewHolder(view);
    }

    /**
     * Bind view with corresponding data.
     *
     * @param holder   RecyclerView ViewHolder.
     * @param position Position of item.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TaskHistoryViewHolder viewHolder = (TaskHistoryViewHolder) holder;
        // The position is always below getItemCount(), which is the list size, so this get is in
        // bounds; a null list yields zero rows and so no bind at all.
        TaskHistory.HistoryItem historyItem = mHistoryList.get(position);

        viewHolder.carNumberTv.setText(historyItem.getNumber());
        viewHolder.queueIdTv.setText(historyItem.getId());
        viewHolder.creationDateTv.setText(historyItem.getCreationDate());
        viewHolder.taskDescTv.setText(historyItem.getTaskDesc());
        // Fills the amount_string resource with two format arguments, in this order: the session's
        // currency short form, then the item's amount. For example, a short form of USD and an
        // amount of 25 are passed as those two arguments.
        viewHolder.taskAmountTv.setText(mActivity.getString(R.string.amount_string, SessionManager.INSTANCE.getCurrencyShortForm(), historyItem.getAmount()));
        // Captions are set again on every bind because recycled rows reuse the same views; the
        // description column has no caption.
        viewHolder.carNumberTitleTv.setText(mHistoryTitle.getNumber());
        viewHolder.queueIdTitleTv.setText(mHistoryTitle.getId());
        viewHolder.creationDateTitleTv.setText(mHistoryTitle.getCreationDate());
        viewHolder.taskAmountTitleTv.setText(mHistoryTitle.getAmount());
    }

    /**
     * @return Get Item Count.
     */
    @Override
    public int getItemCount() {
        return mHistoryList != null ? mHistoryList.size() : 0;
    }


    /**
     * ViewHolder Class of Adapter.
     */
    public class TaskHistoryViewHolder extends RecyclerView.ViewHolder {

        TextView queueIdTv, taskDescTv, taskAmountTv, creationDateTv, carNumberTv,
                queueIdTitleTv, taskAmountTitleTv, creationDateTitleTv, carNumberTitleTv;

        TaskHistoryViewHolder(View itemView) {
            super(itemView);

            queueIdTv = itemView.findViewById(R.id.queue_id_tv);
            taskDescTv = itemView.findViewById(R.id.task_desc_tv);
            taskAmountTv = itemView.findViewById(R.id.task_amount_tv);
            creationDateTv = itemView.findViewById(R.id.creation_date_tv);
            carNumberTv = itemView.findViewById(R.id.car_number_tv);

            queueIdTitleTv = itemView.findViewById(R.id.queue_id_title_tv);
            taskAmountTitleTv = itemView.findViewById(R.id.task_amount_title_tv);
            creationDateTitleTv = itemView.findViewById(R.id.creation_date_title_tv);
            carNumberTitleTv = itemView.findViewById(R.id.car_number_title_tv);
        }
    }
}
