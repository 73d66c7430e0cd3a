/*
 * Shows the fields of one HistoryDetails record received as the "payment_history" parcelable
 * extra. onCreate places the layout inside the drawer base's content container, sets the toolbar,
 * and calls setViewsAndData only when an intent is present. setViewsAndData splits the record's
 * notes and date strings into separate fields and fills the rest from the record and from
 * SessionManager.
 */
package com.draleren.socket.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.draleren.socket.client.R;
import com.draleren.socket.client.controllers.SessionManager;
import com.draleren.socket.client.datamodels.HistoryDetails;

public class TransactionHistoryDetailActivity extends NavigationDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_transaction_history_detail, getContentView(), true);
        /*now set custom toolbar*/
        setActionToolbarHomeShow();
        setToolbarTitle((getString(R.string.transactions_details_lbl)));
        Intent intent = getIntent();
        HistoryDetails transactionHistory = null;

        if (intent != null) {
            transactionHistory = intent.getParcelableExtra("payment_history");
            setViewsAndData(transactionHistory);
        }
        startEndShiftTimer(this);
    }

    private void setViewsAndData(HistoryDetails transactionHistory) {
        TextView dateTv = findViewById(R.id.activity_transaction_details_date_tv);
        TextView customerNameTv = findViewById(R.id.activity_transaction_details_customer_name_tv);
        TextView customerNumberTv = findViewById(R.id.activity_transaction_details_mobile_tv);
        TextView customerEmailTv = findViewById(R.id.activity_transaction_details_email_tv);
        TextView productNameTv = findViewById(R.id.activity_transaction_details_name_tv);
        TextView qIdTv = findViewById(R.id.activity_transaction_details_qid_tv);
        TextView cardTv = findViewById(R.id.activity_transaction_details_card_tv);
        TextView merchantIdTv = findViewById(R.id.activity_transaction_details_mid_tv);
        TextView mSwipeTv = findViewById(R.id.activity_transaction_details_device_tv);
        TextView timeTv = findViewById(R.id.activity_transaction_details_time_tv);
        TextView tIdTv = findViewById(R.id.activity_transaction_details_tid_tv);
        TextView authTv = findViewById(R.id.activity_transaction_details_auth_tv);
        TextView transactionBrandTv = findViewById(R.id.activity_transaction_details_brand_tv);
        TextView amountTv = findViewById(R.id.activity_transaction_details_amt_tv);
        // A null record leaves every field with the text from the layout.
        if (transactionHistory != null) {
            String notes = transactionHistory.TrxNotes;
            // Exactly three comma parts are read as product, customer name and customer number, so
            // "Item,Buyer,5550100" fills all three; any other count shows the whole notes string
            // as the product name. Trailing empty parts are dropped by split, so "Item,Buyer," has
            // two parts and takes the else branch.
            String[] split = notes.split("\\,");

            if (split.length == 3) {
                customerNameTv.setText(split[1]);
                customerNumberTv.setText(split[2]);
                productNameTv.setText(split[0]);
            } else
                productNameTv.setText(notes);

            customerEmailTv.setText(getString(R.string.dash));
            tIdTv.setText(getString(R.string.dash));
            merchantIdTv.setText(getString(R.string.dash));

            // TrxDate needs at least five whitespace-separated tokens: for "A B C D E" the date
            // shows "A B C" and the time "D E", and tokens past the fifth are ignored.
            String[] dateData = transactionHistory.TrxDate.split("\\s+");

            dateTv.setText(dateData[0] + " " + dateData[1] + " " + dateData[2]);
            timeTv.setText(dateData[3] + " " + dateData[4]);
            qIdTv.setText(transactionHistory.MerchantInvoice);
            cardTv.setText(transactionHistory.CardLastFourDigits);
            // The device field comes from the session, not from the record.
            mSwipeTv.setText(SessionManager.INSTANCE.getMSwipeId());
            authTv.setText(transactionHistory.AuthNo);

            transactionBrandTv.setText(transactionHistory.TrxType);
            // The currency short form and the amount are the two arguments of the
            // string_two_inputs format, in that order.
            amountTv.setText(getString(R.string.string_two_inputs, SessionManager.INSTANCE.getCurrencyShortForm(), transactionHistory.TrxAmount));
        }

    }
}
