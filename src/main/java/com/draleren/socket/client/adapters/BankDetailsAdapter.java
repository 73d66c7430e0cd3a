/*
 * Shows organisation bank accounts in a RecyclerView, one row per BankDetailsItem with bank name,
 * account name, account number and IFSC code. Each value sits beside a label taken from a single
 * BankDetailsTitleItem, which supplies the same titles to every row. Rows are inflated in
 * onCreateViewHolder, their eight text views are looked up once in the holder, and
 * onBindViewHolder copies the values at a position into them.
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
import com.draleren.socket.client.datamodels.CompanyBankDetails;

import java.util.ArrayList;

/**
 * Adapter for showing organization bank details list
 */

public class BankDetailsAdapter extends RecyclerView.Adapter {

    private Context mContext;

    /**
     * The caller's list itself, not a copy; a null list shows no rows.
     */
    private ArrayList<CompanyBankDetails.BankDetailsItem> mBankDetailsList;

    /**
     * Source of the four labels; it must be non-null once any row is bound.
     */
    private CompanyBankDetails.BankDetailsTitleItem mBankDetailsTitle;

    /*Default constructor*/
    public BankDetailsAdapter(Context context, ArrayList<CompanyBankDetails.BankDetailsItem> bankDetailsList, CompanyBankDetails.BankDetailsTitleItem titleItem) {
        mContext = context;
        mBankDetailsList = bankDetailsList;
        mBankDetailsTitle = titleItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but attachToRoot false, because RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bank_details_item_layout, parent, false);
        return new BankDetailsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        BankDetailsViewHolder viewHolder = (BankDetailsViewHolder) holder;

        // Position comes from RecyclerView and lies between zero and getItemCount() minus one.
        CompanyBankDetails.BankDetailsItem bankDetailsItem = mBankDetailsList.get(position);

        /*set the value of item to view*/
        viewHolder.bankNameTv.setText(bankDetailsItem.getName());
        viewHolder.accountNameTv.setText(bankDetailsItem.getAccountname());
        viewHolder.accountNumberTv.setText(bankDetailsItem.getAccountnumber());
        viewHolder.ifscCodeTv.setText(bankDetailsItem.getIfsc());

        /*set titles*/
        viewHolder.bankNameTitleTv.setText(mBankDetailsTitle.getBankName());
        viewHolder.accountNameTitleTv.setText(mBankDetailsTitle.getBankAccountName());
        viewHolder.accountNumberTitleTv.setText(mBankDetailsTitle.getBankAccountNumber());
        viewHolder.ifscCodeTitleTv.setText(mBankDetailsTitle.getBankIfsc());

    }

    @Override
    public int getItemCount() {
        return mBankDetailsList != null ? mBankDetailsList.size() : 0;
    }

    /**
     * Holds the four value views and their four title views, found once per inflated row.
     */
    public class BankDetailsViewHolder extends RecyclerView.ViewHolder {

        TextView bankNameTv;
        TextView accountNameTv;
        TextView accountNumberTv;
        TextView ifscCodeTv;

        TextView bankNameTitleTv;
        TextView accountNameTitleTv;
        TextView accountNumberTitleTv;
        TextView ifscCodeTitleTv;


        BankDetailsViewHolder(View view) {

            super(view);

            // Value and title views use separate ids in bank_details_item_layout; both sets must
            // exist there.
            bankNameTv = view.findViewById(R.id.bank_name_tv);
            accountNameTv = view.findViewById(R.id.bank_acc_name_tv);
            accountNumberTv = view.findViewById(R.id.bank_acc_no_tv);
            ifscCodeTv = view.findViewById(R.id.ifsc_code_tv);

            bankNameTitleTv = view.findViewById(R.id.bank_name_title_tv);
            accountNameTitleTv = view.findViewById(R.id.bank_acc_name_title_tv);
            accountNumberTitleTv = view.findViewById(R.id.bank_acc_no_title_tv);
            ifscCodeTitleTv = view.findViewById(R.id.ifsc_code_title_tv);

        }
    }
}
