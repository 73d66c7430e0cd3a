/*
 * Shows payment history entries in a RecyclerView and opens a detail screen when a row is tapped.
 * onCreateViewHolder inflates payment_history_item_layout. onBindViewHolder formats the date,
 * amount, card digits and status of the HistoryDetails at that position through string resources.
 * The row's click listener then starts TransactionHistoryDetailActivity with that entry as the
 * "payment_history" extra. The currency prefix is read from SessionManager.INSTANCE at bind time.
 */
package com.draleren.socket.client.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.socket.client.R;
import com.draleren.socket.client.activity.TransactionHistoryDetailActivity;
import com.draleren.socket.client.controllers.SessionManager;
import com.draleren.socket.client.datamodels.HistoryDetails;

import java.util.ArrayList;

public class PaymentHistoryAdapter extends RecyclerView.Adapter {
    private ArrayList<HistoryDetails> mHistoryDetailsList;
    /**
     * An Activity is kept here, not a plain Context, because the same object both resolves the
     * format strings and calls startActivity.
     */
    private Activity mActivity;

    public PaymentHistoryAdapter(Activity activity, ArrayList<HistoryDetails> historyDetails) {
        mHistoryDetailsList = historyDetails;
        mActivity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_history_item_layout, parent, false);
        return new PaymentHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PaymentHistoryViewHolder paymentHistoryViewHolder = (PaymentHistoryViewHolder) holder;
        final HistoryDetails historyDetails = mHistoryDetailsList.get(position);
        paymentHistoryViewHolder.dateTv.setText(mActivity.getString(R.string.value_string, historyDetails.TrxDate));
        // The amount is built in two passes: amount_string joins the session's currency short form
        // with TrxAmount, and value_string then wraps that result the same way it wraps the other
        // fields.
        paymentHistoryViewHolder.amountTv.setText(mActivity.getString(R.string.value_string, mActivity.getString(R.string.amount_string, SessionManager.INSTANCE.getCurrencyShortForm(), historyDetails.TrxAmount)));
        paymentHistoryViewHolder.cardTv.setText(mActivity.getString(R.string.value_string, mActivity.getString(R.string.asteriks, historyDetails.CardLastFourDigits)));
        paymentHistoryViewHolder.statusTv.setText(mActivity.getString(R.string.value_string, historyDetails.TrxStatus));

        // A new listener is set on every bind and replaces the one from the row's earlier use. A
        // recycled row therefore opens the entry it now shows, which is captured in the final
        // historyDetails.
        paymentHistoryViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // putExtra accepts the object directly, so HistoryDetails is Serializable or
                // Parcelable.
                mActivity.startActivity(new Intent(mActivity, TransactionHistoryDetailActivity.class).putExtra("payment_history", historyDetails));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mHistoryDetailsList != null ? mHistoryDetailsList.size() : 0;
    }

    private class PaymentHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView dateTv;
        TextView amountTv;
        TextView cardTv;
        TextView statusTv;

        PaymentHistoryViewHolder(View itemView) {
            super(itemView);
            dateTv = itemView.findViewById(R.id.payment_history_date_tv);
            amountTv = itemView.findViewById(R.id.payment_history_amount_tv);
            statusTv = itemView.findViewById(R.id.payment_history_status_tv);
            cardTv = itemView.findViewById(R.id.payment_history_card_tv);
        }
    }
}
