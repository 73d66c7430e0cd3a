/*
 * Shows an operator's conveyance entries in a RecyclerView, each row with queue id, reason, amount
 * and creation date next to labels. The labels come from one extra ConveyanceItem whose field
 * values serve as titles for every row. The amount is formatted through the amount_string resource
 * with the session's currency short form, which is why the adapter keeps a Context. A null list
 * gives zero rows.
 */
package com.draleren.socket.client.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draleren.socket.client.R;
import com.draleren.socket.client.controllers.SessionManager;
import com.draleren.socket.client.datamodels.Conveyance;

import java.util.ArrayList;

/**
 * Adapter for showing the Conveyance listView of an operator
 */

public class ConveyanceAdapter extends RecyclerView.Adapter {

    /**
     * Needed at bind time to read the amount_string resource.
     */
    private Context mContext;

    private ArrayList<Conveyance.ConveyanceItem> mConveyanceList;

    /**
     * Its getters return label text, not entry data.
     */
    private Conveyance.ConveyanceItem mConveyanceTitle;

    /*Default constructor*/
    public ConveyanceAdapter(Context context, ArrayList<Conveyance.ConveyanceItem> conveyanceList, Conveyance.ConveyanceItem titleItem) {

        mContext = context;
        mConveyanceList = conveyanceList;
        mConveyanceTitle = titleItem;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        /*inflate the view*/
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.conveyance_item_layout, parent, false);
        return new ConveyanceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ConveyanceViewHolder viewHolder = (ConveyanceViewHolder) holder;

        // Position lies between zero and getItemCount() minus one.
        Conveyance.ConveyanceItem conveyanceItem = mConveyanceList.get(position);
        viewHolder.queueIdTv.setText(conveyanceItem.getQueueId());
        viewHolder.reasonTv.setText(conveyanceItem.getReason());
        // The currency short form and the raw amount are the two format arguments, in that order.
        viewHolder.amountTv.setText(mContext.getString(R.string.amount_string, SessionManager.INSTANCE.getCurrencyShortForm(), conveyanceItem.getAmount()));
        viewHolder.creationDateTv.setText(conveyanceItem.getCreationDate());

        /*set titles*/
        viewHolder.queueIdTitleTv.setText(mConveyanceTitle.getQueueId());
        viewHolder.reasonTitleTv.setText(mConveyanceTitle.getReason());
        // The amount label is set as given, without the currency formatting used for the value.
        viewHolder.amountTitleTv.setText(mConveyanceTitle.getAmount());
        viewHolder.creationDateTitleTv.setText(mConveyanceTitle.getCreationDate());
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows, so onBindViewHolder never runs against it.
        return mConveyanceList != null ? mConveyanceList.size() : 0;
    }

    /**
     * Finds the four value views and four title views once per inflated row.
     */
    public class ConveyanceViewHolder extends RecyclerView.ViewHolder {

        TextView queueIdTv;
        TextView reasonTv;
        TextView amountTv;
        TextView creationDateTv;

        TextView queueIdTitleTv;
        TextView reasonTitleTv;
        TextView amountTitleTv;
        TextView creationDateTitleTv;

        ConveyanceViewHolder(View view) {

            super(view);
            queueIdTv = view.findViewById(R.id.queue_id_tv);
            reasonTv = view.findViewById(R.id.reason_tv);
            amountTv = view.findViewById(R.id.task_amount_tv);
            creationDateTv = view.findViewById(R.id.creation_date_tv);

            queueIdTitleTv = view.findViewById(R.id.queue_id_title_tv);
            reasonTitleTv = view.findViewById(R.id.reason_title_tv);
            amountTitleTv = view.findViewById(R.id.task_amount_title_tv);
            creationDateTitleTv = view.findViewById(R.id.creation_date_title_tv);
        }
    }
}
