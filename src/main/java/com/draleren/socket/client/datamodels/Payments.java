/*
 * Holds a payments report that Gson fills from JSON. Besides the report-type record inherited from
 * Reports, key record1 carries title rows and key record2 carries payment rows, both parsed as
 * PaymentItem. The title is read back as a single row, while the payment rows are returned as the
 * whole list.
 */
package com.draleren.socket.client.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Payments extends Reports {

    /**
     * Payment rows from key record2. The field stays null when the key is absent, and the getter
     * returns this same list reference.
     */
    @Expose
    @SerializedName("record2")
    private ArrayList<PaymentItem> paymentList;



    /**
     * Title rows from key record1, parsed with the same PaymentItem shape as the data rows, so
     * headings and values share field names.
     */
    @Expose
    @SerializedName("record1")
    private ArrayList<PaymentItem> paymentTitleList;

    public void setPaymentList(ArrayList<PaymentItem> paymentList) {
        this.paymentList = paymentList;
    }

    public ArrayList<PaymentItem> getPaymentList() {
        return paymentList;
    }


    public void setPaymentTitleList(ArrayList<PaymentItem> paymentTitleList) {
        this.paymentTitleList = paymentTitleList;
    }

    /**
     * Returns only the first title row. For three rows it gives element 0, and for a null or empty
     * list it gives null, so callers must null-check the result.
     */
    public PaymentItem getPaymentTitleList() {
        if (paymentTitleList != null && paymentTitleList.size()>0)
            return paymentTitleList.get(0);
        else
            return null;
    }

    /**
     * One payment row, with every value kept as the String sent, so any arithmetic needs parsing
     * by the caller. Because this is a non-static inner class, building one directly needs an
     * enclosing Payments instance.
     */
    public class PaymentItem
    {


        @SerializedName("base_payout")
        @Expose
        private  String basePayout;

        public String getBasePayout() {
            return basePayout;
        }

        public void setBasePayout(String basePayout) {
            this.basePayout = basePayout;
        }

        public String getIncentives() {
            return incentives;
        }

        public void setIncentives(String incentives) {
            this.incentives = incentives;
        }

        public String getEarlyMorningIncentive() {
            return earlyMorningIncentive;
        }

        public void setEarlyMorningIncentive(String earlyMorningIncentive) {
            this.earlyMorningIncentive = earlyMorningIncentive;
        }

        public String getLateNightIncentives() {
            return lateNightIncentives;
        }

        public void setLateNightIncentives(String lateNightIncentives) {
            this.lateNightIncentives = lateNightIncentives;
        }

        public String getAdditions() {
            return additions;
        }

        public void setAdditions(String additions) {
            this.additions = additions;
        }

        public String getDeductions() {
            return deductions;
        }

        public void setDeductions(String deductions) {
            this.deductions = deductions;
        }

        public String getTds() {
            return tds;
        }

        public void setTds(String tds) {
            this.tds = tds;
        }

        public String getTotalPayout() {
            return totalPayout;
        }

        public void setTotalPayout(String totalPayout) {
            this.totalPayout = totalPayout;
        }

        @SerializedName("incentives")
        @Expose
        private  String incentives;

        /**
         * Filled from the JSON key early_pickup, and late_pickup below fills lateNightIncentives.
         * The Java names can change freely, but the annotation text must match the keys.
         */
        @SerializedName("early_pickup")
        @Expose
        private  String earlyMorningIncentive;

        @SerializedName("late_pickup")
        @Expose
        private  String lateNightIncentives;

        @SerializedName("additions")
        @Expose
        private  String additions;

        @SerializedName("deductions")
        @Expose
        private  String deductions;

        @SerializedName("tds")
        @Expose
        private  String tds;

        @SerializedName("net_payout")
        @Expose
        private  String totalPayout;





    }
}
