/*
 * Ticket-history report. Besides the report type from Reports, key record1 gives title rows and
 * key record2 gives ticket rows, both as TicketItem. TicketItem can also be written to and rebuilt
 * from an Android Parcel, while the report class itself does not implement Parcelable.
 */
package com.draleren.socket.client.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TicketHistory extends Reports {

    @Expose
    @SerializedName("record1")
    private ArrayList<TicketItem> ticketTitleList = null;

    @Expose
    @SerializedName("record2")
    private ArrayList<TicketItem> ticketList = null;

    /**
     * Gives element 0 of record1, or null when that list is null or empty.
     */
    public TicketItem getTicketTitleList() {
        if(ticketTitleList!=null && ticketTitleList.size()>0)
            return ticketTitleList.get(0);
        else
            return null;

    }

    public void setTicketTitleList(ArrayList<TicketItem> ticketTitleList) {
        this.ticketTitleList = ticketTitleList;
    }

    public ArrayList<TicketItem> getTicketList() {
        return ticketList;
    }

    public void setTicketList(ArrayList<TicketItem> ticketList) {
        this.ticketList = ticketList;
    }

    public static class TicketItem implements Parcelable {

        /**
         * Reads the three strings in the same order writeToParcel writes them. Changing one order
         * without the other would swap values between fields.
         */
        TicketItem(Parcel in) {
            ticketId=in.readString();
            ticketType=in.readString();
            ticketMessage=in.readString();



        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(ticketId);;
            dest.writeString(ticketType);
            dest.writeString(ticketMessage);
        }
        /**
         * Android uses this creator to rebuild items from a Parcel, while newArray only allocates
         * an array of nulls of the given size.
         */
        public static final Creator<TicketItem> CREATOR = new Creator<TicketItem>() {
            @Override
            public TicketItem createFromParcel(Parcel in) {
                return new TicketItem(in);
            }

            @Override
            public TicketItem[] newArray(int size) {
                return new TicketItem[size];
            }
        };

        public String getTicketId() {
            return ticketId;
        }

        public void setTicketId(String ticketId) {
            this.ticketId = ticketId;
        }

        public String getTicketType() {
            return ticketType;
        }

        public void setTicketType(String ticketType) {
            this.ticketType = ticketType;
        }

        public String getTicketMessage() {
            return ticketMessage;
        }

        public void setTicketMessage(String ticketMessage) {
            this.ticketMessage = ticketMessage;
        }

        @SerializedName("ticket_id")
        @Expose
        private  String ticketId;

        @SerializedName("ticket_type")
        @Expose
        private  String ticketType;

        /**
         * Returning 0 declares that the parcel carries no file descriptors, which matches the
         * three plain strings written above.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @SerializedName("ticket_message")
        @Expose
        private  String ticketMessage;
    }
}
