/*
 * Shows customer cash payments in a RecyclerView, each row with queue id, amount and paid date
 * beside labels. One extra CustomerCashItem supplies the label text for all rows through the same
 * getters used for the data. The amount is formatted with the amount_string resource and the
 * session's currency short form, read through the stored Context. A null list gives zero rows.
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
import com.draleren.socket.client.datamodels.CustomerCash;

import java.util.ArrayList;

/**
 * An Adapter to show the listView of customer cash items
 * which contains the list of payments
 */

public class CustomerCashAdapter extends RecyclerView.Adapter {

    /**
     * Used only at bind time to read the amount_string resource.
     */
    private Context mContext;

    private ArrayList<CustomerCash.CustomerCashItem> mCustomerCashList;

    /**
     * Final: the labels cannot be replaced after construction.
     */
    private final CustomerCash.CustomerCashItem mCustomerCashTitles;

    /*Constructor*/
    public CustomerCashAdapter(Context context, ArrayList<CustomerCash.CustomerCashItem> customerCashList, CustomerCash.CustomerCashItem titleItem) {

        mContext = context;
        mCustomerCashList = customerCashList;
        mCustomerCashTitles = titleItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.customer_cash_item_layout, parent, false);
        return new CustomerCashViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        CustomerCashViewHolder viewHolder = (CustomerCashViewHolder) holder;
        // The caller's list is read directly at each bind, so its changes show after a notify
        // call.
        CustomerCash.CustomerCashItem customerCashItem = mCustomerCashList.get(position);
        viewHolder.queueIdTv.setText(customerCashItem.getQueueId());
        // Same formatting as the conveyance list: currency short form first, then the item's
        // amount.
        viewHolder.taskAmountTv.setText(mContext.getString(R.string.amount_string, SessionManager.INSTANCE.getCurrencyShortForm(), customerCashItem.getAmount()));
        viewHolder.paidDateTv.setText(customerCashItem.getPaidDate());

        /*set titles*/
        viewHolder.queueIdTitleTv.setText(mCustomerCashTitles.getQueueId());
        // The amount label is shown as given, without currency formatting.
        viewHolder.taskAmountTitleTv.setText(mCustomerCashTitles.getAmount());
        viewHolder.paidDateTitleTv.setText(mCustomerCashTitles.getPaidDate());
    }

    @Override
    public int getItemCount() {

        // A null list yields no rows, so binding never reads it.
        return mCustomerCashList != null ? mCustomerCashList.size() : 0;
    }

    /**
     * Holds three value views and three title views found once per inflated row.
     */
    public class CustomerCashViewHolder extends RecyclerView.ViewHolder {

        TextView queueIdTv;
        TextView taskAmountTv;
        TextView paidDateTv;

        TextView queueIdTitleTv;
        TextView taskAmountTitleTv;
        TextView paidDateTitleTv;

        CustomerCashViewHolder(View view) {
            super(view);
            queueIdTv = view.findViewById(R.id.queue_id_tv);
            taskAmountTv = view.findViewById(R.id.task_amount_tv);
            paidDateTv = view.findViewById(R.id.paid_date_tv);

            queueIdTitleTv = view.findViewById(R.id.queue_id_title_tv);
            taskAmountTitleTv = view.findViewById(R.id.task_amount_title_tv);
            paidDateTitleTv = view.findViewById(R.id.paid_date_title_tv);
        }
    }
}
