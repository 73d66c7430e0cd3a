/*
 * Gson model for a report that returns two arrays of the same row type. The record1 key fills the
 * title list and record2 fills the row list. Only the first title element is exposed, and the row
 * list is returned as it is. Each ConveyanceItem holds its creation date, queue id, amount and
 * reason as text.
 */
package com.draleren.socket.client.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Conveyance extends Reports {

    @SerializedName("record1")
    @Expose
    private ArrayList<ConveyanceItem> conveyanceTitleList = null;

    @SerializedName("record2")
    @Expose
    private ArrayList<ConveyanceItem> conveyanceList = null;

    public void setConveyanceList(ArrayList<ConveyanceItem> conveyanceList) {
        this.conveyanceList = conveyanceList;
    }

    public ArrayList<ConveyanceItem> getConveyanceList() {
        return conveyanceList;
    }

    /**
     * Returns a single element despite the name: the first entry of record1. It gives null when
     * the array was absent or empty, so callers must check for null instead of catching an
     * exception.
     */
    public ConveyanceItem getConveyanceTitleList() {
        return conveyanceTitleList != null && conveyanceTitleList.size() > 0 ?
                conveyanceTitleList.get(0) : null;
    }

    public void setConveyanceTitleList(ArrayList<ConveyanceItem> conveyanceTitleList) {
        this.conveyanceTitleList = conveyanceTitleList;
    }

    /**
     * Non-static inner class used for both the record1 and record2 entries. Every value stays a
     * String exactly as Gson read it, with no parsing of dates or amounts.
     */
    public class ConveyanceItem {

        @SerializedName("creation_date")
        @Expose
        private String creationDate;

        @SerializedName("queue_id")
        @Expose
        private String queueId;

        @SerializedName("amount")
        @Expose
        private String amount;

        @SerializedName("reason")
        @Expose
        private String reason;

        public String getCreationDate() {
            return creationDate;
        }

        public void setCreationDate(String creationDate) {
            this.creationDate = creationDate;
        }

        public String getQueueId() {
            return queueId;
        }

        public void setQueueId(String queueId) {
            this.queueId = queueId;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }
}
