/*
 * Lists raised tickets in a RecyclerView, each row showing a ticket id, ticket type and message
 * next to caption labels. The captions come from one TicketItem passed at construction and are
 * written into every row on each bind, beside the values from the list entry at that position. A
 * message equal to "0" is shown as a dash instead of the raw value. The holder finds all six text
 * views once, when the row layout is inflated.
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
import com.draleren.socket.client.datamodels.TicketHistory;
import com.draleren.socket.client.utils.UtilityMethods;

import java.util.ArrayList;

/**
 * Adapter for showing the ticket history.
 */
public class TicketHistoryAdapter extends RecyclerView.Adapter {

    private ArrayList<TicketHistory.TicketItem> mTicketList;
    /**
     * Caption source rather than a list row: its id, type and message strings label the three
     * columns.
     */
    private TicketHistory.TicketItem mTicketTitles;
    private Context mContext;

    public TicketHistoryAdapter(Context context, TicketHistory.TicketItem ticketItemTitles, ArrayList<TicketHistory.TicketItem> list) {
        this.mContext = context;
        this.mTicketTitles = ticketItemTitles;
        this.mTicketList = list;
    }

    /**
     * Creating each item view.
     *
     * @param parent   Viewgroup.
     * @param viewType ViewType.
     * @return {@link com.draleren.socket.client.adapters.TicketHistoryAdapter.TicketHistoryViewHolder}.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.ticket_history_item_layout, parent, false);
        return new TicketHistoryViewHolder(view);
    }

    /**
     * Bind the view with corresponding data.
     *
     * @param holder   RecyclerView Viewholder.
     * @param position Position of item.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TicketHistoryViewHolder ticketViewHolder = (TicketHistoryViewHolder) holder;
        TicketHistory.TicketItem ticketItem = mTicketList.get(position);

        ticketViewHolder.ticketIdTv.setText(ticketItem.getTicketId());
        ticketViewHolder.ticketTypeTv.setText(ticketItem.getTicketType());

        // The not-null check runs first, so equals is never called on a null message. When that
        // check fails, or the message is anything other than "0", the else branch shows the
        // message as it is. For example, "0" shows the dash string, while "Paid" shows Paid.
        if (UtilityMethods.checkNotNull(ticketItem.getTicketMessage()) && ticketItem.getTicketMessage().equals("0")) {
            ticketViewHolder.ticketMsgTv.setText(mContext.getString(R.string.dash));
        } else {
            ticketViewHolder.ticketMsgTv.setText(ticketItem.getTicketMessage());
        }

        /**
         * Setting the titles whenever view is bind.
         */
        ticketViewHolder.ticketIdTitleTv.setText(mTicketTitles.getTicketId());
        ticketViewHolder.ticketTypeTitleTv.setText(mTicketTitles.getTicketType());
        ticketViewHolder.ticketMsgTitleTv.setText(mTicketTitles.getTicketMessage());
    }


    /**
     * Get Item Count.
     *
     * @return Item count.
     */
    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never called and its get cannot
        // run on a null list.
        return mTicketList != null ? mTicketList.size() : 0;
    }

    /**
     * ViewHolder of Adapter.
     */
    private class TicketHistoryViewHolder extends RecyclerView.ViewHolder {

        private TextView ticketIdTv, ticketTypeTv, ticketMsgTv, ticketIdTitleTv, ticketTypeTitleTv, ticketMsgTitleTv;

        TicketHistoryViewHolder(View view) {
            super(view);

            ticketIdTitleTv = view.findViewById(R.id.item_ticket_id_title_tv);
            ticketIdTv = view.findViewById(R.id.item_ticket_id_tv);
            ticketTypeTitleTv = view.findViewById(R.id.item_ticket_type_title_tv);
            ticketTypeTv = view.findViewById(R.id.item_ticket_type_tv);
            ticketMsgTitleTv = view.findViewById(R.id.item_ticket_msg_title_tv);
            ticketMsgTv = view.findViewById(R.id.item_ticket_msg_tv);
        }
    }
}
