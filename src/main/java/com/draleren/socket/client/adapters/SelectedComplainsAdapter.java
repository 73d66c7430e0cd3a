/*
 * Shows the chosen sub-complaints in a RecyclerView, one row each with its description and a
 * remove icon. onCreateViewHolder inflates the row layout, and the holder finds both text views
 * once; onBindViewHolder then fills a row from the list entry at its position. A tap on the remove
 * icon hands that entry to the listener given at construction. The adapter never edits its own
 * list, so the caller must remove the entry and notify the adapter.
 */
package com.draleren.socket.client.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draleren.socket.client.R;
import com.draleren.socket.client.controllers.AmbassadorApp;
import com.draleren.socket.client.datamodels.Complains;
import com.draleren.socket.client.listeners.OnSelectedItemListener;

import java.util.ArrayList;

/**
 * Adapter to handle in Selected Complaints passings data by bind method .
 */

public class SelectedComplainsAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, not copied, so changes the caller makes to this list show after a notify
     * call; a null list is allowed and shows no rows.
     */
    private ArrayList<Complains.SubComplains> mSelectedComplainsList;
    private OnSelectedItemListener mRemoveItemListener;

    public SelectedComplainsAdapter(OnSelectedItemListener removeItemListener, ArrayList<Complains.SubComplains> selectedComplainsList) {
        this.mSelectedComplainsList = selectedComplainsList;
        this.mRemoveItemListener = removeItemListener;
    }

    /**
     * Create each item view .
     *
     * @param parent   View group.
     * @param viewType View type.
     * @return {@link SelectedComplainsAdapter.SelectedComplaintsViewHolder}.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.selected_complaint_item_layout, parent, false);
        return new SelectedComplaintsViewHolder(view);
    }

    /**
     * Bind the view with corresponding data .
     *
     * @param holder   RecyclerView view holder .
     * @param position Position of item .
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Final so the click listener below can capture the exact entry bound to this row.
        final Complains.SubComplains subComplains = mSelectedComplainsList.get(position);
        SelectedComplaintsViewHolder viewHolder = (SelectedComplaintsViewHolder) holder;

        viewHolder.complaintTv.setText(subComplains.getDescription());
        AmbassadorApp.getInstance().setTypeface(viewHolder.removeIconTv);

        /**
         * On RemoveItem icon click.
         */
        viewHolder.removeIconTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reports the entry; removing it from the list and refreshing the view is
                // left to the listener.
                mRemoveItemListener.onRemove(subComplains);
            }
        });

    }

    /**
     * @return Get Item Count .
     */
    @Override
    public int getItemCount() {
        return mSelectedComplainsList != null ? mSelectedComplainsList.size() : 0;
    }

    /**
     * ViewHolder of Adapter .
     */
    private class SelectedComplaintsViewHolder extends RecyclerView.ViewHolder {
        TextView complaintTv, removeIconTv;

        SelectedComplaintsViewHolder(View itemView) {
            super(itemView);

            complaintTv = itemView.findViewById(R.id.complains_tv);
            removeIconTv = itemView.findViewById(R.id.remove_icon_tv);

        }
    }
}
