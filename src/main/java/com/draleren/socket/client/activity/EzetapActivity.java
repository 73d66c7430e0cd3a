/*
 * Lists card transactions fetched through EzeAPI.searchTransaction. onCreate inflates the layout
 * into the drawer's content view, then either starts the search or finishes when the show_history
 * extra is absent or false. showHistory sends the merchant id held by SessionManager; its callback
 * takes the result.data array on a success status, or toasts the error message otherwise. A
 * non-empty array goes to TransactionAdapter, which reads rows from the array's end; anything else
 * hides the list and shows the no-data text. The progress bar shown before the request is hidden
 * as the callback begins.
 */
package com.draleren.socket.client.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.socket.client.R;
import com.draleren.socket.client.constants.AppConstants.EzetapConstants;
import com.draleren.socket.client.controllers.SessionManager;
import com.draleren.socket.client.utils.UtilityMethods;
import com.eze.api.EzeAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card payments through the Ezetap SDK. Only the transaction history is used: with the boolean
 * extra "show_history" the device's transactions are listed, newest first, or the no-data text
 * is shown.
 */
public class EzetapActivity extends NavigationDrawerActivity {

    /**
     * Shown with a fresh adapter on a non-empty result and hidden otherwise.
     */
    private RecyclerView mHistoryRv;
    private TextView mNoDataTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_ezetap, getContentView(), true);
        setActionToolbarHomeShow();
        setToolbarTitle(getString(R.string.transaction_history_lbl));
        mHistoryRv = findViewById(R.id.activity_ezetap_history_rv);
        // The layout manager has to be in place before the callback sets an adapter, or the list
        // draws no rows.
        mHistoryRv.setLayoutManager(new LinearLayoutManager(this));
        mNoDataTv = findViewById(R.id.activity_ezetap_no_data_tv);
        // Without the extra there is nothing to show, so the screen closes; the shift timer below
        // is still started before onCreate returns.
        if (getIntent() != null && getIntent().getBooleanExtra("show_history", false)) {
            showHistory();
        } else {
            finish();
        }
        startEndShiftTimer(this);
    }

    private void showHistory() {
        // Hidden again only at the start of onResult, which handles success and error replies
        // alike.
        showProgressBar();
        JSONObject request = new JSONObject();
        try {
            // The device is registered under the merchant id the backend gave this ambassador.
            request.put(EzetapConstants.USER_NAME, SessionManager.INSTANCE.getMSwipeId());
        } catch (JSONException e) {
            // A failed put leaves the request without the user name, and the search still runs.
            e.printStackTrace();
        }
        EzeAPI.searchTransaction(this, request, new EzeAPI.EzeCallback() {
            @Override
            public void onResult(JSONObject response) {
                hideProgressBar();
                JSONArray transactions = null;
                // optString gives an empty string for a missing key, so a reply with no status
                // takes the error branch.
                if (EzetapConstants.SUCCESS.equals(response.optString(EzetapConstants.STATUS))) {
                    JSONObject result = response.optJSONObject(EzetapConstants.RESULT);
                    // A success that carries no result or no data leaves transactions null, which
                    // falls through to the no-data view.
                    transactions = result != null ? result.optJSONArray(EzetapConstants.DATA) : null;
                } else {
                    JSONObject error = response.optJSONObject(EzetapConstants.ERROR);
                    // The toast appears only when the error carries a message; either way
                    // transactions stays null and the no-data view follows.
                    if (error != null && UtilityMethods.checkNotNull(error.optString(EzetapConstants.MESSAGE))) {
                        UtilityMethods.showToast(EzetapActivity.this, error.optString(EzetapConstants.MESSAGE));
                    }
                }
                // An empty array is treated like a missing one.
                if (transactions != null && transactions.length() > 0) {
                    // Each reply gets a new adapter, replacing any earlier list.
                    mHistoryRv.setAdapter(new TransactionAdapter(transactions));
                    mHistoryRv.setVisibility(View.VISIBLE);
                    mNoDataTv.setVisibility(View.GONE);
                } else {
                    mHistoryRv.setVisibility(View.GONE);
                    mNoDataTv.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Two-line rows: amount and status, then the task (invoice reference) and transaction id. The
     * SDK lists the oldest first; rows show the newest first.
     */
    private class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> {

        /**
         * Kept as given; rows index into it by position.
         */
        private final JSONArray mTransactions;

        TransactionAdapter(JSONArray transactions) {
            mTransactions = transactions;
        }

        @NonNull
        @Override
        public TransactionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The platform two-line row, whose text1 and text2 views the holder picks up.
            View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            return new TransactionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TransactionViewHolder holder, int position) {
            // Reverses the order: with 5 transactions, position 0 reads index 4 and position 4
            // reads index 0.
            JSONObject txn = mTransactions.optJSONObject(mTransactions.length() - 1 - position);
            // Entries that are not JSON objects are skipped without setting any text.
            if (txn == null) {
                return;
            }
            JSONObject references = txn.optJSONObject(EzetapConstants.REFERENCES);
            // Without references the reference is empty, so the detail line starts with the two
            // spaces and then the id.
            String reference = references != null ? references.optString(EzetapConstants.REFERENCE_1) : "";
            // amount_string combines the currency short form with the amount; the status follows
            // after two spaces.
            holder.titleTv.setText(getString(R.string.amount_string, SessionManager.INSTANCE.getCurrencyShortForm(),
                    txn.optString(EzetapConstants.AMOUNT)) + "  " + txn.optString(EzetapConstants.STATUS));
            holder.detailTv.setText(reference + "  " + txn.optString(EzetapConstants.TXN_ID));
        }

        @Override
        public int getItemCount() {
            // Counts every entry, including any that are not objects.
            return mTransactions.length();
        }

        class TransactionViewHolder extends RecyclerView.ViewHolder {
            TextView titleTv;
            TextView detailTv;

            TransactionViewHolder(View itemView) {
                super(itemView);
                titleTv = itemView.findViewById(android.R.id.text1);
                detailTv = itemView.findViewById(android.R.id.text2);
            }
        }
    }
}
