/*
 * Lists payment history records that arrive as the "payment_history" parcelable list extra of the
 * launching intent, and opens a detail screen for one of them. onCreate places its layout inside
 * the drawer base's content container, sets the toolbar, and binds the list to a vertical
 * RecyclerView through PaymentHistoryAdapter. onClick reads the same extra again and hands the
 * chosen record and its index to TransactionHistoryDetailActivity.
 */
package com.draleren.socket.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.socket.client.R;
import com.draleren.socket.client.adapters.PaymentHistoryAdapter;
import com.draleren.socket.client.datamodels.HistoryDetails;

import java.util.ArrayList;

public class TransactionHistoryActivity extends NavigationDrawerActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated into the drawer base's content container with attachToRoot true, so the drawer
        // and toolbar stay around this screen.
        getLayoutInflater().inflate(R.layout.activity_transaction_history, getContentView(), true);
        /*now set custom toolbar*/
        setActionToolbarHomeShow();
        setToolbarTitle((getString(R.string.transaction_history_lbl)));
        // The empty list is kept only when there is no intent; otherwise the extra's value
        // replaces it.
        ArrayList paymentHistoryList = new ArrayList<>();
        Intent intent = getIntent();
        if (intent != null)
            paymentHistoryList = intent.getParcelableArrayListExtra("payment_history");
        RecyclerView recyclerView = findViewById(R.id.activity_transaction_history_rv);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        PaymentHistoryAdapter paymentHistoryAdapter = new PaymentHistoryAdapter(this, paymentHistoryList);
        recyclerView.setAdapter(paymentHistoryAdapter);
        startEndShiftTimer(this);
    }

    @Override
    public void onClick(View view) {
        // The clicked view's id is the list index, so row views must carry their list index as
        // id. The record at that index goes to the detail screen, as a row tap sends it.
        int indexNo = view.getId();
        // Read again from the intent rather than kept in a field, which gives the same records the
        // adapter was built from.
        ArrayList<HistoryDetails> paymentHistoryList = getIntent().getParcelableArrayListExtra("payment_history");
        Intent intent = new Intent(TransactionHistoryActivity.this, TransactionHistoryDetailActivity.class);
        intent.putExtra("indexNo", indexNo);
        intent.putExtra("payment_history", paymentHistoryList.get(indexNo));
        startActivity(intent);
        System.out.println("ClickedID: " + indexNo);
    }
}
