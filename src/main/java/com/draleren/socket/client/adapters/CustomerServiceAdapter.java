/*
 * Shows a list of CustomerSvcInfo rows and, on an active task, turns them into a stepped route
 * with call and location actions. When mActiveTask is false, onBindViewHolder only fills the text
 * and hides the contact buttons and the customerSvcRl layout. When it is true, row 0 becomes a
 * header with no actions, and every later row opens a location screen on tap and offers call
 * buttons. A call button goes through confirmDialog, which sends the formatted request through
 * AmbassadorApp only after the user presses OK. The click handlers cast the constructor's context
 * to ActiveTaskActivity and ServerRunningListener, so it must be both whenever active-task rows
 * are clicked.
 */
package com.draleren.socket.client.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.socket.client.R;
import com.draleren.socket.client.activity.ActiveTaskActivity;
import com.draleren.socket.client.controllers.AmbassadorApp;
import com.draleren.socket.client.datamodels.CustomerSvcInfo;
import com.draleren.socket.client.listeners.ServerRunningListener;
import com.draleren.socket.client.utils.UtilityMethods;

import java.util.List;

public class CustomerServiceAdapter extends RecyclerView.Adapter {

    /**
     * This is passed into confirm_call_text as the party named in the dialog; TYPE_CUSTOMER is
     * also compared exactly against getType() to choose the request.
     */
    private static final String TYPE_SERVICE_MANAGER = "Service Manager";
    private static final String TYPE_CUSTOMER = "Customer";
    /**
     * This command word comes first in every call request built by the contact button handlers.
     */
    private static final String CALL_TO_CUSTOMER_REQUEST = "CUSTOMERCALL";
    /**
     * These are the second argument of the call request: 1 for a customer's main button, 2 for a
     * customer's secondary button, 3 for the main button of any other type.
     */
    private static final int CALL_VALUE_1 = 1;
    private static final int CALL_VALUE_2 = 2;
    private static final int CALL_VALUE_3 = 3;
    private final List<CustomerSvcInfo> mCustomerSvcInfoList;
    /**
     * This picks between the full route layout with actions and the reduced read-only layout, for
     * every row at once.
     */
    private final boolean mActiveTask;
    /**
     * The context is used for string formatting and dialogs, and is cast to the hosting activity
     * inside click handlers.
     */
    private Context mContext;

    public CustomerServiceAdapter(Context context, List<CustomerSvcInfo> customerSvcInfo, boolean activeTask) {
        this.mContext = context;
        this.mCustomerSvcInfoList = customerSvcInfo;
        this.mActiveTask = activeTask;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.customer_svc_info_item_layout, parent, false);
        return new CustomerSvcInfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final CustomerSvcInfoViewHolder customerSvcInfoViewHolder = (CustomerSvcInfoViewHolder) holder;
        // Position 0 and the last index decide which layout and connector bars a row gets.
        final CustomerSvcInfo customerSvcInfo = mCustomerSvcInfoList.get(customerSvcInfoViewHolder.getAdapterPosition());
        customerSvcInfoViewHolder.nameTv.setText(customerSvcInfo.getName());
        customerSvcInfoViewHolder.typeTv.setText(customerSvcInfo.getType());
        customerSvcInfoViewHolder.addressTv.setText(customerSvcInfo.getAddress());
        //setAppropriate status icon to the layout based on the enabled and adapter position
        if (mActiveTask) {
            // Enabled rows show the check icon, and all others show the empty circle.
            if (customerSvcInfo.isEnabled())
                customerSvcInfoViewHolder.circleIv.setBackgroundResource(R.drawable.ic_check_circle_24px);
            else
                customerSvcInfoViewHolder.circleIv.setBackgroundResource(R.drawable.ic_circle_24px);
            // Row 0 is the header, and its click listener is cleared so a recycled holder that
            // once showed a later row stops opening a location.
            if (customerSvcInfoViewHolder.getAdapterPosition() == 0) {
                //customer name layout
                customerSvcInfoViewHolder.contactNoIv.setVisibility(View.GONE);
                customerSvcInfoViewHolder.secondaryContactNoIv.setVisibility(View.GONE);
                customerSvcInfoViewHolder.typeTv.setVisibility(View.VISIBLE);
                customerSvcInfoViewHolder.addressTv.setVisibility(View.GONE);
                customerSvcInfoViewHolder.bar1Iv.setVisibility(View.GONE);
                customerSvcInfoViewHolder.bar2Iv.setVisibility(View.VISIBLE);
                customerSvcInfoViewHolder.itemView.setOnClickListener(null);
            } else {
                //customer address, service manager layout
                customerSvcInfoViewHolder.typeTv.setVisibility(View.VISIBLE);
                customerSvcInfoViewHolder.addressTv.setVisibility(View.VISIBLE);
                customerSvcInfoViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isCustomer decides the tapped row's target, either the customer location
                        // or the service center location.
                        if (customerSvcInfo.isCustomer())
                            ((ActiveTaskActivity) mContext).viewCustomerLocation();
                        else
                            ((ActiveTaskActivity) mContext).viewServiceCenterLocation();
                    }
                });
                customerSvcInfoViewHolder.contactNoIv.setVisibility(View.VISIBLE);
                customerSvcInfoViewHolder.contactNoIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button is disabled at once so repeated taps cannot stack
                        // confirmation dialogs; the Handler below turns it back on after 30000 ms
                        // whether the dialog was confirmed or cancelled.
                        customerSvcInfoViewHolder.contactNoIv.setEnabled(false);
                        // This is an exact string match, so any type other than "Customer" takes
                        // the else branch and requests with value 3.
                        if (customerSvcInfo.getType().equals(TYPE_CUSTOMER)) {
                            String request = mContext.getString(R.string.two_input_server_request, CALL_TO_CUSTOMER_REQUEST, String.valueOf(CALL_VALUE_1));
                            confirmDialog(request, TYPE_CUSTOMER);
                        } else {
                            String request = mContext.getString(R.string.two_input_server_request, CALL_TO_CUSTOMER_REQUEST, String.valueOf(CALL_VALUE_3));
                            confirmDialog(request, TYPE_SERVICE_MANAGER);
                        }
                        // Handler() binds to the looper of the calling thread, which is the main
                        // thread here because this runs in a click callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                customerSvcInfoViewHolder.contactNoIv.setEnabled(true);
                            }
                        }, 30000);
                    }
                });
                // The secondary button appears only when checkNotNull accepts the secondary
                // number; otherwise it is hidden so a recycled row does not keep another item's
                // button.
                if (UtilityMethods.checkNotNull(customerSvcInfo.getSecondaryContactNo())) {
                    customerSvcInfoViewHolder.secondaryContactNoIv.setVisibility(View.VISIBLE);
                    customerSvcInfoViewHolder.secondaryContactNoIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            customerSvcInfoViewHolder.secondaryContactNoIv.setEnabled(false);
                            // Only customer rows send a request from the secondary button; for
                            // other types the tap just disables it for 30 seconds.
                            if (customerSvcInfo.getType().equals(TYPE_CUSTOMER)) {
                                String request = mContext.getString(R.string.two_input_server_request, CALL_TO_CUSTOMER_REQUEST, String.valueOf(CALL_VALUE_2));
                                confirmDialog(request, TYPE_CUSTOMER);
                            }
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    customerSvcInfoViewHolder.secondaryContactNoIv.setEnabled(true);
                                }
                            }, 30000);
                        }
                    });
                } else
                    customerSvcInfoViewHolder.secondaryContactNoIv.setVisibility(View.GONE);
                // The last row hides bar2 so no connector runs below it. For a list of 3, row 0
                // shows only bar2, row 1 shows both bars and row 2 shows only bar1, forming one
                // line from top to bottom.
                if (customerSvcInfoViewHolder.getAdapterPosition() == mCustomerSvcInfoList.size() - 1) {
                    customerSvcInfoViewHolder.bar1Iv.setVisibility(View.VISIBLE);
                    customerSvcInfoViewHolder.bar2Iv.setVisibility(View.GONE);
                } else {
                    customerSvcInfoViewHolder.bar1Iv.setVisibility(View.VISIBLE);
                    customerSvcInfoViewHolder.bar2Iv.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // The read-only layout keeps only the text, and circleIv and the bars are not touched
            // in this branch.
            customerSvcInfoViewHolder.contactNoIv.setVisibility(View.GONE);
            customerSvcInfoViewHolder.secondaryContactNoIv.setVisibility(View.GONE);
            customerSvcInfoViewHolder.customerSvcRl.setVisibility(View.GONE);
        }
    }

    //show confirmation of a call
    private void confirmDialog(final String request, String type) {
        // The message names the party through the type string, and nothing reaches the server
        // until OK is pressed.
        String message = mContext.getString(R.string.confirm_call_text, type);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(message)
                .setPositiveButton(R.string.ok_lbl, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //send request to server
                        AmbassadorApp.getInstance().bindService(request, (ServerRunningListener) mContext);
                    }
                })
                .setNegativeButton(R.string.cancel_lbl, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel only closes the dialog, and the button still re-enables on its
                        // own 30-second timer.
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty rather than failing.
        return mCustomerSvcInfoList != null ? mCustomerSvcInfoList.size() : 0;
    }

    /**
     * The holder caches the row's views once per inflation, so binding does no view lookups.
     */
    public class CustomerSvcInfoViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv, typeTv, addressTv;
        Button contactNoIv, secondaryContactNoIv;
        ImageView bar1Iv, bar2Iv, circleIv;
        RelativeLayout customerSvcRl;

        CustomerSvcInfoViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.customer_svc_name_tv);
            typeTv = itemView.findViewById(R.id.customer_svc_type_tv);
            contactNoIv = itemView.findViewById(R.id.customer_svc_contact_no_iv);
            secondaryContactNoIv = itemView.findViewById(R.id.customer_svc_sec_contact_no_tv);
            addressTv = itemView.findViewById(R.id.customer_svc_address_tv);
            bar1Iv = itemView.findViewById(R.id.customer_svc_bar_1_iv);
            bar2Iv = itemView.findViewById(R.id.customer_svc_bar_2_iv);
            circleIv = itemView.findViewById(R.id.customer_svc_circle_iv);
            customerSvcRl = itemView.findViewById(R.id.customer_svc_navigate_rl);
        }
    }
}
