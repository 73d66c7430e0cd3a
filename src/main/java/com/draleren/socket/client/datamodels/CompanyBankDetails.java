/*
 * Gson model for a bank accounts report: record1 maps to a list of title entries and record2 to a
 * list of account rows, each field bound by its @SerializedName key. Callers get the row list as
 * parsed and the labels from the first title entry. Every getter returns the raw string, or null
 * for a key missing from the reply.
 */
package com.draleren.socket.client.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Company bank accounts report (report "23"): the column titles in record1, one row per account
 * in record2.
 */
public class CompanyBankDetails extends Reports {

    /**
     * Stays null when the reply has no record1.
     */
    @SerializedName("record1")
    @Expose
    private ArrayList<BankDetailsTitleItem> bankDetailsTitleItemList = null;

    /**
     * Returned as is by getBankDetailsItemList, so a reply without record2 gives null.
     */
    @SerializedName("record2")
    @Expose
    private ArrayList<BankDetailsItem> bankDetailsItemList = null;

    public ArrayList<BankDetailsItem> getBankDetailsItemList() {
        return bankDetailsItemList;
    }

    /**
     * Only the first title entry is used. Returns null when record1 is missing or empty.
     */
    public BankDetailsTitleItem getBankDetailsTitleItemList() {
        // Example: a record1 with two entries returns the first one and ignores the second.
        return bankDetailsTitleItemList != null && bankDetailsTitleItemList.size() > 0 ?
                bankDetailsTitleItemList.get(0) : null;
    }

    public class BankDetailsItem {

        /**
         * Each field is filled from the JSON key named in its annotation; a missing key leaves it
         * null.
         */
        @SerializedName("name")
        @Expose
        private String name;

        @SerializedName("account_name")
        @Expose
        private String accountname;

        @SerializedName("account_number")
        @Expose
        private String accountnumber;

        @SerializedName("ifsc")
        @Expose
        private String ifsc;

        public String getName() {
            return name;
        }

        public String getAccountname() {
            return accountname;
        }

        public String getAccountnumber() {
            return accountnumber;
        }

        public String getIfsc() {
            return ifsc;
        }
    }

    /**
     * Holds the labels shown beside each row's values, not bank data.
     */
    public class BankDetailsTitleItem {

        /**
         * Each label key has a bank_ prefix, unlike the row keys in BankDetailsItem.
         */
        @SerializedName("bank_name")
        @Expose
        private String bankName;

        @SerializedName("bank_account_name")
        @Expose
        private String bankAccountName;

        @SerializedName("bank_account_number")
        @Expose
        private String bankAccountNumber;

        @SerializedName("bank_ifsc")
        @Expose
        private String bankIfsc;

        public String getBankName() {
            return bankName;
        }

        public String getBankAccountName() {
            return bankAccountName;
        }

        public String getBankAccountNumber() {
            return bankAccountNumber;
        }

        public String getBankIfsc() {
            return bankIfsc;
        }
    }
}
