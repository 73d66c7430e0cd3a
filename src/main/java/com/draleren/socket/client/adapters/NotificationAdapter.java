/*
 * Binds notification records to rows of a RecyclerView, and each row is inflated from
 * notification_item_layout. The caller passes the list of items plus one extra NotificationItem
 * whose date-time and message fields serve as column labels. onBindViewHolder writes the item at
 * the given position into the value views, and writes that same label item into the title views of
 * every row. A null list yields zero rows.
 */
package com.draleren.socket.client.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.socket.client.R;
import com.draleren.socket.client.datamodels.Notifications;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private ArrayList<Notifications.NotificationItem> mNotificationList;
    /**
     * Holds label text rather than data: its getCreatedDateTime and getMessage values become the
     * titles in each row, so changing it changes every row on its next bind.
     */
    private Notifications.NotificationItem mNotificationTitles;

    public NotificationAdapter(Context context, ArrayList<Notifications.NotificationItem> notificationList, Notifications.NotificationItem titles) {
        mContext = context;
        mNotificationList = notificationList;
        mNotificationTitles = titles;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item_layout, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates NotificationViewHolder
        // instances for this adapter.
        NotificationViewHolder notificationViewHolder = (NotificationViewHolder) holder;
        Notifications.NotificationItem notificationItem = mNotificationList.get(position);
        notificationViewHolder.dateTimeTv.setText(notificationItem.getCreatedDateTime());
        notificationViewHolder.messageTv.setText(notificationItem.getMessage());
        notificationViewHolder.dateTimeTitleTv.setText(mNotificationTitles.getCreatedDateTime());
        notificationViewHolder.messageTitleTv.setText(mNotificationTitles.getMessage());
    }

    @Override
    public int getItemCount() {
        return mNotificationList != null ? mNotificationList.size() : 0;
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        TextView dateTimeTv;
        TextView messageTv;
        TextView dateTimeTitleTv;
        TextView messageTitleTv;

        /**
         * Looks up the four text views once per inflated row, so each later bind only has to set
         * text.
         */
        NotificationViewHolder(View itemView) {
            super(itemView);
            dateTimeTv = itemView.findViewById(R.id.date_tv);
            messageTv = itemView.findViewById(R.id.message_tv);

            dateTimeTitleTv = itemView.findViewById(R.id.date_title_tv);
            messageTitleTv = itemView.findViewById(R.id.message_title_tv);
        }
    }
}
