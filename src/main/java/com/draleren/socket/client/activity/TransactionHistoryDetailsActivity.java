/*
 * Shows the transaction history details layout, set with setContentView after the drawer base's
 * onCreate rather than inflated into its content container.
 */
package com.draleren.socket.client.activity;

import android.os.Bundle;

import com.draleren.socket.client.R;

public class TransactionHistoryDetailsActivity extends NavigationDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history_details);
    }
}
