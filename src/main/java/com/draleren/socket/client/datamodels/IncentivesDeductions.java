/*
 * Gson model for a report of incentive deductions. It is built from two arrays of the same item
 * type: record1, whose first element serves as the title entry, and record2, which holds the rows.
 * Each item keeps the date with time, the date alone, the amount, the deduction type and an
 * addition or deduction marker, all as raw text.
 */
package com.draleren.socket.client.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class IncentivesDeductions extends Reports {

    @SerializedName("record1")
    @Expose
    private ArrayList<IncentivesDeductionsItem> deductionsTitleList = null;

    @SerializedName("record2")
    @Expose
    private ArrayList<IncentivesDeductionsItem> deductionsList = null;

    public void setDeductionsList(ArrayList<IncentivesDeductionsItem> deductionsList) {
        this.deductionsList = deductionsList;
    }

    public ArrayList<IncentivesDeductionsItem> getDeductionsList() {
        return deductionsList;
    }

    public void setDeductionsTitleList(ArrayList<IncentivesDeductionsItem> deductionsTitleList) {
        this.deductionsTitleList = deductionsTitleList;
    }

    /**
     * Returns just the first record1 element. It gives null rather than throwing when the array is
     * missing or empty, so callers must check the result.
     */
    public IncentivesDeductionsItem getDeductionsTitleList() {
        return deductionsTitleList != null && deductionsTitleList.size() > 0 ?
                deductionsTitleList.get(0) : null;
    }

    /**
     * Used for both the title entry and the rows. No field is parsed, so amount keeps its text
     * form and any sign or number formatting is left to the caller.
     */
    public class IncentivesDeductionsItem {

        /**
         * The full timestamp is kept apart from created_date, so both can be shown without
         * deriving one from the other.
         */
        @SerializedName("created_date_time")
        @Expose
        private String createdDateTime;
        @SerializedName("created_date")
        @Expose
        private String createdDate;
        @SerializedName("amount")
        @Expose
        private String amount;
        @SerializedName("type_of_deduction")
        @Expose
        private String typeOfDeduction;
        /**
         * Stored as the raw string from addition_deduction. Whether a row adds or subtracts is
         * left to whoever reads it.
         */
        @SerializedName("addition_deduction")
        @Expose
        private String additionDeduction;

        public String getCreatedDateTime() {
            return createdDateTime;
        }

        public void setCreatedDateTime(String createdDateTime) {
            this.createdDateTime = createdDateTime;
        }

        public String getCreatedDate() {
            return createdDate;
        }

        public void setCreatedDate(String createdDate) {
            this.createdDate = createdDate;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getTypeOfDeduction() {
            return typeOfDeduction;
        }

        public void setTypeOfDeduction(String typeOfDeduction) {
            this.typeOfDeduction = typeOfDeduction;
        }

        public String getAdditionDeduction() {
            return additionDeduction;
        }

        public void setAdditionDeduction(String additionDeduction) {
            this.additionDeduction = additionDeduction;
        }
    }
}
