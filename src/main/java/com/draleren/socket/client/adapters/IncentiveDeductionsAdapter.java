/*
 * Lists incentive deductions, binding one IncentivesDeductionsItem per row alongside a shared
 * titles item that labels each field. onCreateViewHolder inflates deductions_item_layout, and
 * onBindViewHolder fills both the values and the titles, so every row carries its own copy of the
 * four labels. The list and titles come from the caller through the constructor and are read as
 * they stand at bind time.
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
import com.draleren.socket.client.datamodels.IncentivesDeductions;

import java.util.ArrayList;

public class IncentiveDeductionsAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private ArrayList<IncentivesDeductions.IncentivesDeductionsItem> mDeductionsList;
    /**
     * This holds label text rather than data, and its four getters supply the title views on every
     * row, so it must be non-null whenever the list has items.
     */
    private IncentivesDeductions.IncentivesDeductionsItem mDeductionsTitles;

    public IncentiveDeductionsAdapter(Context context, ArrayList<IncentivesDeductions.IncentivesDeductionsItem> deductionsItemList, IncentivesDeductions.IncentivesDeductionsItem deductionTitles) {
        this.mContext = context;
        this.mDeductionsList = deductionsItemList;
        this.mDeductionsTitles = deductionTitles;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.deductions_item_layout, parent, false);
        return new DeductionsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DeductionsViewHolder deductionsHolder = (DeductionsViewHolder) holder;
        IncentivesDeductions.IncentivesDeductionsItem deductionItem = mDeductionsList.get(holder.getAdapterPosition());
        deductionsHolder.dateTimeTv.setText(deductionItem.getCreatedDateTime());
        deductionsHolder.dateTv.setText(deductionItem.getCreatedDate());
        // The amount is shown as the raw string from the item, with no currency added, unlike the
        // mishaps list.
        deductionsHolder.amountTv.setText(deductionItem.getAmount());
        deductionsHolder.typeDeductionTv.setText(deductionItem.getTypeOfDeduction());
        // Titles are set on every bind, so each row shows the same label beside each value.
        deductionsHolder.dateTimeTitleTv.setText(mDeductionsTitles.getCreatedDateTime());
        deductionsHolder.dateTitleTv.setText(mDeductionsTitles.getCreatedDate());
        deductionsHolder.amountTitleTv.setText(mDeductionsTitles.getAmount());
        deductionsHolder.typeDeductionTitleTv.setText(mDeductionsTitles.getTypeOfDeduction());
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so bind never runs and the titles item is never read.
        return mDeductionsList != null ? mDeductionsList.size() : 0;
    }

    private class DeductionsViewHolder extends RecyclerView.ViewHolder {
        TextView dateTimeTv, dateTv, amountTv, typeDeductionTv, dateTimeTitleTv, dateTitleTv, amountTitleTv, typeDeductionTitleTv;

        DeductionsViewHolder(View itemView) {
            super(itemView);
            dateTv = itemView.findViewById(R.id.date_tv);
            typeDeductionTv = itemView.findViewById(R.id.type_deduction_tv);
            amountTv = itemView.findViewById(R.id.amount_tv);
            dateTimeTv = itemView.findViewById(R.id.date_time_tv);
            dateTimeTitleTv = itemView.findViewById(R.id.date_time_title_tv);
            typeDeductionTitleTv = itemView.findViewById(R.id.type_deduction_title_tv);
            amountTitleTv = itemView.findViewById(R.id.amount_title_tv);
            dateTitleTv = itemView.findViewById(R.id.date_title_tv);
        }
    }
}
