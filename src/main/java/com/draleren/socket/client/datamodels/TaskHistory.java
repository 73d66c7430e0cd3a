/*
 * Task-history report for Gson. On top of the report type from Reports, key record1 gives title
 * rows and key record2 gives history rows, both parsed as HistoryItem. The title getter returns
 * only the first row or null, while the history list is returned whole.
 */
package com.draleren.socket.client.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TaskHistory extends Reports {

    @Expose
    @SerializedName("record2")
    private ArrayList<HistoryItem> historyList;



    @Expose
    @SerializedName("record1")
    private ArrayList<HistoryItem> historyTitleList;

    public void setHistoryList(ArrayList<HistoryItem> historyList) {
        this.historyList = historyList;
    }

    public ArrayList<HistoryItem> getHistoryList() {
        return historyList;
    }


    public void setHistoryTitleList(ArrayList<HistoryItem> historyTitleList) {
        this.historyTitleList = historyTitleList;
    }

    /**
     * Returns null for a null or empty record1, and otherwise element 0, ignoring any further
     * rows.
     */
    public HistoryItem getHistoryTitleList() {
        if (historyTitleList != null && historyTitleList.size()>0)
            return historyTitleList.get(0);
        else
            return null;
    }

    /**
     * One history row made of string fields. Because this is a non-static inner class, direct
     * construction needs a TaskHistory instance.
     */
    public class HistoryItem
    {

        public String getCreationDate() {
            return creationDate;
        }

        public void setCreationDate(String creationDate) {
            this.creationDate = creationDate;
        }

        @SerializedName("creation_date")
        @Expose
        private  String creationDate;

        /**
         * Filled from veh_number, and the id field below from queue_id. The fields are named
         * number and id, so the JSON keys appear only in these annotations.
         */
        @SerializedName("veh_number")
        @Expose
        private  String number;

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        @SerializedName("queue_id")
        @Expose
        private  String id;

        public String getTaskDesc() {
            return taskDesc;
        }

        public void setTaskDesc(String taskDesc) {
            this.taskDesc = taskDesc;
        }

        @SerializedName("task_desc")
        @Expose
        private  String taskDesc;

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        @SerializedName("task_amount")
        @Expose
        private  String amount;
    }
}
