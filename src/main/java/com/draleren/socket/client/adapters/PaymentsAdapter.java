/*
 * Renders payment breakdown rows in a RecyclerView, one row per Payments.PaymentItem. Each row
 * pairs seven amount views with seven title views. Amounts come from the item at the bound
 * position and are formatted with amount_string and the currency short form from
 * SessionManager.INSTANCE. Titles all come from the single paymentTitle item given to the
 * constructor, whose getters return label text. Getter names and view names do not always line up
 * (getIncentives feeds the login incentive views), so any edit must keep each value line and its
 * title line on the same getter.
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
import com.draleren.socket.client.controllers.SessionManager;
import com.draleren.socket.client.datamodels.Payments;

import java.util.List;

public class PaymentsAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<Payments.PaymentItem> mPaymentList;
    /**
     * Supplies labels, not amounts; the same object is read for every row, so replacing its values
     * changes every row's titles once the rows are rebound.
     */
    private Payments.PaymentItem mPaymentTitles;

    public PaymentsAdapter(Context context, List<Payments.PaymentItem> paymentList, Payments.PaymentItem paymentTitle) {
        mContext = context;
        mPaymentList = paymentList;
        mPaymentTitles = paymentTitle;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_item_layout, parent, false);
        return new PaymentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates PaymentViewHolder instances.
        PaymentViewHolder paymentViewHolder = (PaymentViewHolder) holder;
        Payments.PaymentItem paymentItem = mPaymentList.get(position);
        // Each amount line passes the currency short form first and the value second to
        // amount_string. The currency is read again from SessionManager on every bind, so a
        // changed currency appears as soon as rows are rebound.
        paymentViewHolder.basePayoutTv.setText(mContext.getString(R.string.amount_string, SessionManager.INSTANCE.getCurrencyShortForm(), paymentItem.getBasePayout()));
        paymentViewHolder.earlyMorningIncentiveTv.setText(mContext.getString(R.string.amount_string, SessionManager.INSTANCE.getCurrencyShortForm(), paymentItem.getEarlyMorningIncentive()));
        paymentViewHolder.lateNightIncentiveTv.setText(mContext.getString(R.string.amount_string, SessionManager.INSTANCE.getCurrencyShortForm(), paymentItem.getLateNightIncentives()));
        paymentViewHolder.loginIncentiveTv.setText(mContext.getString(R.string.amount_string, SessionManager.INSTANCE.getCurrencyShortForm(), paymentItem.getIncentives()));
        paymentViewHolder.additionTv.setText(mContext.getString(R.string.amount_string, SessionManager.INSTANCE.getCurrencyShortForm(), paymentItem.getAdditions()));
        paymentViewHolder.deductionsTv.setText(mContext.getString(R.string.amount_string, SessionManager.INSTANCE.getCurrencyShortForm(), paymentItem.getDeductions()));
        paymentViewHolder.tdsTv.setText(mContext.getString(R.string.amount_string, SessionManager.INSTANCE.getCurrencyShortForm(), paymentItem.getTds()));


        // Title text is taken from mPaymentTitles as is, with no formatting, and in the same
        // getter order as the amount lines above.
        paymentViewHolder.basePayoutTitleTv.setText(mPaymentTitles.getBasePayout());
        paymentViewHolder.earlyMorningIncentiveTitleTv.setText(mPaymentTitles.getEarlyMorningIncentive());
        paymentViewHolder.lateNightIncentiveTitleTv.setText(mPaymentTitles.getLateNightIncentives());
        paymentViewHolder.loginIncentiveTitleTv.setText(mPaymentTitles.getIncentives());
        paymentViewHolder.additionTitleTv.setText(mPaymentTitles.getAdditions());
        paymentViewHolder.deductionsTitleTv.setText(mPaymentTitles.getDeductions());
        paymentViewHolder.tdsTitleTv.setText(mPaymentTitles.getTds());

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so no bind runs and mPaymentList.get is never reached.
        return mPaymentList != null ? mPaymentList.size() : 0;
    }

    public class PaymentViewHolder extends RecyclerView.ViewHolder {

        TextView basePayoutTv;
        TextView earlyMorningIncentiveTv;
        TextView lateNightIncentiveTv;
        TextView loginIncentiveTv;
        TextView additionTv;
        TextView deductionsTv;
        TextView penaltyTv;
        TextView tdsTv;

        TextView basePayoutTitleTv;
        TextView earlyMorningIncentiveTitleTv;
        TextView lateNightIncentiveTitleTv;
        TextView loginIncentiveTitleTv;
        TextView additionTitleTv;
        TextView deductionsTitleTv;
        TextView penaltyTitleTv;
        TextView tdsTitleTv;

        /**
         * Resolves the value views and their matching title views once per inflated row, so each
         * bind only sets text.
         */
        PaymentViewHolder(View itemView) {
            super(itemView);
            basePayoutTv = itemView.findViewById(R.id.base_payout_tv);
            earlyMorningIncentiveTv = itemView.findViewById(R.id.early_morning_incentive_tv);
            lateNightIncentiveTv = itemView.findViewById(R.id.late_night_incentive_tv);
            loginIncentiveTv = itemView.findViewById(R.id.login_incentive_tv);
            additionTv = itemView.findViewById(R.id.addition_tv);
            deductionsTv = itemView.findViewById(R.id.deduction_tv);
            penaltyTv = itemView.findViewById(R.id.penalty_tv);
            tdsTv = itemView.findViewById(R.id.tds_tv);

            basePayoutTitleTv = itemView.findViewById(R.id.base_payout_title_tv);
            earlyMorningIncentiveTitleTv = itemView.findViewById(R.id.early_morning_incentive_title_tv);
            lateNightIncentiveTitleTv = itemView.findViewById(R.id.late_night_incentive_title_tv);
            loginIncentiveTitleTv = itemView.findViewById(R.id.login_incentive_title_tv);
            additionTitleTv = itemView.findViewById(R.id.addition_title_tv);
            deductionsTitleTv = itemView.findViewById(R.id.deduction_title_tv);
            penaltyTitleTv = itemView.findViewById(R.id.penalty_title_tv);
            tdsTitleTv = itemView.findViewById(R.id.tds_title_tv);

        }
    }
}
