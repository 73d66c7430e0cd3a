package com.draleren.socket.client.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.socket.client.R;
import com.draleren.socket.client.controllers.AmbassadorApp;
import com.draleren.socket.client.datamodels.Ticket;
import com.draleren.socket.client.listeners.ServerRunningListener;
import com.draleren.socket.client.utils.UtilityMethods;

import java.util.List;

/**
 * TicketAdapter is use for showing tickets to the user and generating tickets of them.
 */
public class TicketAdapter extends RecyclerView.Adapter {

    private Activity mContext;
    private final List<Ticket> mTicketList;
    private String mQueueId, mTicketId;
    private TicketGeneratedListener mListener;
    /**
     * Once true, no further ticket can be raised from this adapter. Every button is disabled on
     * bind and the click handler only shows a toast. Nothing in this class clears it.
     */
    private boolean mTicketRaised;

    public TicketAdapter(Activity context, List<Ticket> list, String queueId, TicketGeneratedListener listener, String ticketId) {
        this.mContext = context;
        this.mTicketList = list;
        this.mQueueId = queueId;
        this.mListener = listener;
        this.mTicketId = ticketId;
        // A ticket id of "0" means none raised yet. Any other value starts the adapter locked.
        // mTicketId must be non-null here, or the constructor throws.
        if (!mTicketId.equals("0")) {
            mTicketRaised = true;
        }
    }

    /**
     * Creating the each item view.
     *
     * @param parent   Viewgroup.
     * @param viewType ViewType.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ticket_item_layout, parent, false);
        return new TicketViewHolder(view);

    }


    /**
     * Binding the view with corresponding data.
     *
     * @param holder   RecyclerView Viewholder.
     * @param position Position of item.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final TicketViewHolder ticketViewHolder = (TicketViewHolder) holder;
        final Ticket ticket = mTicketList.get(position);

        ticketViewHolder.ticketNameBtn.setText(ticket.getTickettype());

        if (mTicketRaised) {
            ticketViewHolder.ticketNameBtn.setEnabled(false);
            // Only the button whose ticket equals the raised id, given at construction or set when
            // a ticket is raised here, is drawn in the accent colour. All others are drawn white.
            if (UtilityMethods.checkNotNull(mTicketId) && ticket.getTicket() != null && ticket.getTicket().equals(mTicketId))
                ticketViewHolder.ticketNameBtn.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            else
                ticketViewHolder.ticketNameBtn.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        } else {
            ticketViewHolder.ticketNameBtn.setEnabled(true);
        }

        /**
         * Handling of Ticket item on ticket click.
         */
        ticketViewHolder.ticketNameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mTicketRaised)
                    showConfirmDialog(mContext, ticketViewHolder.ticketNameBtn, ticket);
                else
                    UtilityMethods.showToast(mContext, mContext.getString(R.string.ticket_already_generated_text));

            }
        });

    }

    /**
     * Showing alert dialog before adding the ticket to server and handling the further process.
     *
     * @param context       Context.
     * @param ticketNameBtn Ticket name.
     * @param ticket        ticket.
     */
    private void showConfirmDialog(Context context, final TextView ticketNameBtn, final Ticket ticket) {
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(context);
        confirmDialog.setMessage(R.string.confirm_text);
        confirmDialog.setPositiveButton(R.string.ok_lbl, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // A ticket with neither display text set is raised straight away, with "0" in both
                // input slots. Otherwise a second dialog collects the inputs first.
                if (!UtilityMethods.checkNotNull(ticket.getDisplaytext1()) && !UtilityMethods.checkNotNull(ticket.getDisplaytext2())) {
                    // Set before sending, so the rebind from notifyDataSetChanged below disables
                    // every row and keeps this one in the accent colour.
                    mTicketRaised = true;
                    mTicketId = ticket.getTicket();

                    // Request arguments in order: command, queue id, ticket id, first input,
                    // second input. "0" marks an unused input.
                    String ticketRequest = mContext.getString(R.string.five_inputs_server_request, "NEWGENTICKET", mQueueId, ticket.getTicket(), "0", "0");
                    // The Activity passed to the constructor must implement ServerRunningListener,
                    // or this cast throws ClassCastException.
                    AmbassadorApp.getInstance().bindService(ticketRequest, (ServerRunningListener) mContext);
                    ticketNameBtn.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
                    ticketNameBtn.setEnabled(false);
                    mListener.onTicketAdded(ticket.getTicket());
                } else {
                    showInputDialog(ticket, ticketNameBtn);
                }
                // Also runs on the input-dialog path before any input is given. There the flag is
                // still unset, so the rebind changes nothing.
                TicketAdapter.this.notifyDataSetChanged();
            }
        });

        confirmDialog.setNegativeButton(R.string.cancel_lbl, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        confirmDialog.create().show();
    }

    /**
     * Creating the alert dialog with input fields where input is should be required for add ticket.
     *
     * @param ticket        Ticket request.
     * @param ticketNameBtn Name of ticket.
     */
    private void showInputDialog(final Ticket ticket, final TextView ticketNameBtn) {
        AlertDialog.Builder inputDialog = new AlertDialog.Builder(mContext);
        // Inflated without a parent, because the dialog attaches the view through setView.
        View dialogLayout = mContext.getLayoutInflater().inflate(R.layout.add_ticket_layout, null);

        final EditText inputEt1 = dialogLayout.findViewById(R.id.layout_add_ticket_et_1);
        final EditText inputEt2 = dialogLayout.findViewById(R.id.layout_add_ticket_et_2);

        // The first field is always shown and always required, even when only displaytext2 is set.
        // Without displaytext1 it simply has no hint.
        if (UtilityMethods.checkNotNull(ticket.getDisplaytext1())) {
            inputEt1.setHint(ticket.getDisplaytext1());

        }
        // The second field appears, and is required, only when displaytext2 is set.
        if (UtilityMethods.checkNotNull(ticket.getDisplaytext2())) {
            inputEt2.setVisibility(View.VISIBLE);
            inputEt2.setHint(ticket.getDisplaytext2());
        } else
            inputEt2.setVisibility(View.GONE);

        inputDialog.setView(dialogLayout);
        // Run from the button's own click handler set after show(), so the dialog stays open
        // until a request is sent and an empty field's error can be seen.
        final DialogInterface.OnClickListener submitListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String input1 = inputEt1.getText().toString();
                        // Empty input sets an error on the field, and no request is sent.
                        if (UtilityMethods.checkNotNull(input1)) {
                            // Single-input tickets send "0" in the second slot.
                            if (!UtilityMethods.checkNotNull(ticket.getDisplaytext2())) {
                                mTicketRaised = true;
                                mTicketId = ticket.getTicket();
                                String ticketRequest = mContext.getString(R.string.five_inputs_server_request, "NEWGENTICKET", mQueueId, ticket.getTicket(), input1, "0");
                                AmbassadorApp.getInstance().bindService(ticketRequest, (ServerRunningListener) mContext);
                                ticketNameBtn.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
                                ticketNameBtn.setEnabled(false);
                                mListener.onTicketAdded(ticket.getTicket());
                                dialog.dismiss();
                            } else {
                                String input2 = inputEt2.getText().toString();
                                if (UtilityMethods.checkNotNull(input2)) {
                                    mTicketRaised = true;
                                    mTicketId = ticket.getTicket();
                                    String ticketRequest = mContext.getString(R.string.five_inputs_server_request, "NEWGENTICKET", mQueueId, ticket.getTicket(), input1, input2);
                                    AmbassadorApp.getInstance().bindService(ticketRequest, (ServerRunningListener) mContext);
                                    ticketNameBtn.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
                                    ticketNameBtn.setEnabled(false);
                                    mListener.onTicketAdded(ticket.getTicket());
                                    dialog.dismiss();
                                } else {
                                    inputEt2.setError(mContext.getString(R.string.add_ticket_error_text));
                                }
                            }
                        } else {
                            inputEt1.setError(mContext.getString(R.string.add_ticket_error_text));
                        }
                    }
                };
        inputDialog.setMessage(ticketNameBtn.getText().toString()).setPositiveButton(R.string.submit_btn_lbl, null).setNegativeButton(R.string.cancel_lbl, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        final AlertDialog alertDialog = inputDialog.create();
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitListener.onClick(alertDialog, AlertDialog.BUTTON_POSITIVE);
            }
        });
    }


    /**
     * Get Itemcount.
     *
     * @return Item count.
     */
    @Override
    public int getItemCount() {
        return mTicketList != null ? mTicketList.size() : 0;
    }


    /**
     * ViewHolder of Ticket Adapter.
     */
    public class TicketViewHolder extends RecyclerView.ViewHolder {

        TextView ticketNameBtn;

        TicketViewHolder(View view) {
            super(view);
            ticketNameBtn = view.findViewById(R.id.ticket_item_name_btn);
        }
    }

    /**
     * Update the queue id.
     *
     * @param queueId Queue id.
     */
    public void setQueueId(String queueId) {
        // mQueueId is read only when a request is built, so rows already bound use the new id
        // without a rebind.
        this.mQueueId = queueId;
    }

    /**
     * Interface to notify the ticket has been added.
     */
    public interface TicketGeneratedListener {
        /**
         * Called right after the request is passed to bindService, with the raised ticket's id.
         */
        void onTicketAdded(String ticketId);
    }
}
