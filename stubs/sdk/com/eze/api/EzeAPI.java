/*
 * Stand-in for the Ezetap payment SDK, written for this project: only the history call the app
 * needs. It has no device or gateway of its own; the history is the sales the card-reader
 * stand-in recorded in this process.
 */
package com.eze.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mswipetech.wisepad.sdk.MSWisepadController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Hashtable;

public final class EzeAPI {

    /**
     * Receives the reply of a call, on the main looper.
     */
    public interface EzeCallback {
        void onResult(JSONObject response);
    }

    private EzeAPI() {
    }

    /**
     * Transaction history of the merchant named by "userName" in the request.
     * <p>
     * Reply on success: {"status":"success","result":{"data":[{"txnId","amount","status",
     * "customer":{"mobileNo"},"references":{"reference1"}}, …]}} (oldest first, possibly empty);
     * on failure: {"status":"fail","error":{"message"}}.
     */
    public static void searchTransaction(Context context, JSONObject request, final EzeCallback callback) {
        final JSONObject response = new JSONObject();
        try {
            String userName = request != null ? request.optString("userName") : "";
            if (userName.trim().isEmpty()) {
                response.put("status", "fail");
                response.put("error", new JSONObject().put("message", "userName is required"));
            } else {
                JSONArray data = new JSONArray();
                for (Hashtable<String, String> sale : MSWisepadController.getRecordedSales(userName)) {
                    JSONObject txn = new JSONObject();
                    txn.put("txnId", sale.get("AuthNo"));
                    txn.put("amount", sale.get("TrxAmount"));
                    txn.put("status", sale.get("TrxStatus"));
                    txn.put("customer", new JSONObject().put("mobileNo", sale.get("Mobile")));
                    txn.put("references", new JSONObject().put("reference1", sale.get("MerchantInvoice")));
                    data.put(txn);
                }
                response.put("status", "success");
                response.put("result", new JSONObject().put("data", data));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(response);
                }
            }
        });
    }
}
