/*
 * Gson model for a cash report made of two arrays of CustomerCashItem. The first entry of record1
 * serves as a single title row, and record2 holds the rows. Each item carries a queue id, a paid
 * date and an amount, all as text.
 */
package com.draleren.socket.client.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CustomerCash extends Reports {

    @SerializedName("record1")
    @Expose
    private ArrayList<CustomerCashItem> customerCashTitleList = null;

    @SerializedName("record2")
    @Expose
    private ArrayList<CustomerCashItem> customerCashList = null;

    public void setCustomerCashList(ArrayList<CustomerCashItem> customerCash) {
        this.customerCashList = customerCash;
    }

    public ArrayList<CustomerCashItem> getCustomerCashList() {
        return customerCashList;
    }

    public void setCustomerCashTitleList(ArrayList<CustomerCashItem> customerCashTitleList) {
        this.customerCashTitleList = customerCashTitleList;
    }

    /**
     * Returns only the first record1 element, or null when the array is missing or empty, so
     * callers must handle null.
     */
    public CustomerCashItem getCustomerCashTitleList() {
        return customerCashTitleList != null && customerCashTitleList.size() > 0 ?
                customerCashTitleList.get(0) : null;
    }

    /**
     * Shared by both arrays. The fields map to queue_id, paid_date and amount, and none of them is
     * converted from text.
     */
    public class CustomerCashItem {

        @SerializedName("queue_id")
        @Expose
        private String queueId;

        @SerializedName("paid_date")
        @Expose
        private String paidDate;

        @SerializedName("amount")
        @Expose
        private String amount;

        public String getQueueId() {

            return queueId;
        }

        public void setQueueId(String queueId) {
            this.queueId = queueId;
        }

        public String getPaidDate() {
            return paidDate;
        }

        public void setPaidDate(String paidDate) {
            this.paidDate = paidDate;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }
    }
}
