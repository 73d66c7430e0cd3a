/*
 * Maps a bank-details response onto two lists of name, IFSC and account rows, one read as a title
 * row and one as the data row. Both getters return only the first element of their list.
 */
package com.draleren.socket.client.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BankDetails extends Reports {

    /**
     * record1 and record2 use the same row type; record1 supplies the titles.
     */
    @SerializedName("record1")
    @Expose
    private ArrayList<BankDetailsItem> bankDetailsTitleLists = null;
    @SerializedName("record2")
    @Expose
    private ArrayList<BankDetailsItem> bankDetailsList = null;

    /**
     * Returns element 0 when the list is non-empty and null otherwise, so extra rows are ignored.
     */
    public BankDetailsItem getBankDetailsTitles() {
        return bankDetailsTitleLists != null && bankDetailsTitleLists.size() > 0 ?
                bankDetailsTitleLists.get(0) : null;
    }

    public void setBankDetailsTitlesList(ArrayList<BankDetailsItem> bankDetailsTitleLists) {
        this.bankDetailsTitleLists = bankDetailsTitleLists;
    }

    /**
     * Same first-element rule as the title getter: a list of 2 rows gives only the first, and a
     * null or empty list gives null.
     */
    public BankDetailsItem getBankDetailsItem() {
        return bankDetailsList != null && bankDetailsList.size() > 0 ?
                bankDetailsList.get(0) : null;
    }

    public void setBankDetailsList(ArrayList<BankDetailsItem> bankDetailsList) {
        this.bankDetailsList = bankDetailsList;
    }

    /**
     * The bank_name, bank_ifsc and bank_account keys are mapped onto this row as strings.
     */
    public class BankDetailsItem {

        @SerializedName("bank_name")
        @Expose
        private String bankName;
        @SerializedName("bank_ifsc")
        @Expose
        private String bankIfsc;
        @SerializedName("bank_account")
        @Expose
        private String bankAccount;

        public String getBankName() {
            return bankName;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public String getBankIfsc() {
            return bankIfsc;
        }

        public void setBankIfsc(String bankIfsc) {
            this.bankIfsc = bankIfsc;
        }

        public String getBankAccount() {
            return bankAccount;
        }

        public void setBankAccount(String bankAccount) {
            this.bankAccount = bankAccount;
        }

    }
}
