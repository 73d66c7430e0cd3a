/*
 * Gson model for a mishap report. The record1 array acts as a title source, with only its first
 * element exposed, and record2 holds the rows as a list. Each MishapItem keeps a creation date, a
 * queue id, a mishap_on value and an amount, all as text.
 */
package com.draleren.socket.client.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Mishaps extends Reports {

    @SerializedName("record1")
    @Expose
    private ArrayList<MishapItem> mishapTitleList = null;

    @SerializedName("record2")
    @Expose
    private ArrayList<MishapItem> mishapList = null;

    public void setMishapList(ArrayList<MishapItem> mishapList) {
        this.mishapList = mishapList;
    }

    public ArrayList<MishapItem> getMishapList() {
        return mishapList;
    }

    public void setMishapTitleList(ArrayList<MishapItem> mishapTitleList) {
        this.mishapTitleList = mishapTitleList;
    }

    /**
     * Returns the first record1 element, or null when the array was not in the response or had no
     * elements.
     */
    public MishapItem getMishapTitleList() {
        return mishapTitleList != null && mishapTitleList.size() > 0 ?
                mishapTitleList.get(0) : null;
    }

    /**
     * Non-static inner class shared by both arrays. Its four fields map one to one to the JSON
     * keys and are never converted.
     */
    public class MishapItem {

        @SerializedName("creation_date")
        @Expose
        private String creationDate;

        @SerializedName("queue_id")
        @Expose
        private String queueId;

        @SerializedName("mishap_on")
        @Expose
        private String mishapOn;

        @SerializedName("amount")
        @Expose
        private String amount;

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

        public String getMishapOn() {
            return mishapOn;
        }

        public void setMishapOn(String mishapOn) {
            this.mishapOn = mishapOn;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

    }
}
