package com.draleren.socket.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.socket.client.R;
import com.draleren.socket.client.adapters.TicketHistoryAdapter;
import com.draleren.socket.client.datamodels.TicketHistory;

import java.util.ArrayList;

/**
 * Lists the tickets of the active task passed in by ActiveTaskActivity ("ticket_list"), each row
 * labelled with the column titles of "ticket_title_list".
 */
public class TicketHistoryActivity extends NavigationDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_ticket_history, getContentView(), true);
        setActionToolbarHomeShow();
        ArrayList<TicketHistory.TicketItem> ticketList = new ArrayList<>();
        TicketHistory.TicketItem ticketTitles = null;
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getParcelableArrayListExtra("ticket_list") != null) {
                ticketList = intent.getParcelableArrayListExtra("ticket_list");
            }
            ticketTitles = intent.getParcelableExtra("ticket_title_list");
        }
        // The adapter labels every row with the titles, so a payload without titles gets empty
        // ones instead of failing on bind.
        if (ticketTitles == null) {
            Parcel parcel = Parcel.obtain();
            parcel.writeString("");
            parcel.writeString("");
            parcel.writeString("");
            parcel.setDataPosition(0);
            ticketTitles = TicketHistory.TicketItem.CREATOR.createFromParcel(parcel);
            parcel.recycle();
        }
        RecyclerView recyclerView = findViewById(R.id.activity_ticket_history_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new TicketHistoryAdapter(this, ticketTitles, ticketList));
        startEndShiftTimer(this);
    }
}
