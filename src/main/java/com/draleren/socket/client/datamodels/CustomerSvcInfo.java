/*
 * Mutable holder for one customer or service point of a task, filled through setters and carried
 * between screens as a Parcelable. The parcel holds no field names, so writeToParcel and the
 * private Parcel constructor must handle the nine fields in the same order and with the same
 * types. CREATOR calls that constructor when the object is rebuilt. The two booleans travel as
 * single bytes.
 */
package com.draleren.socket.client.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the task's customer and service points, built in code. Passed to the card payment
 * screen under "customer_info".
 */
public class CustomerSvcInfo implements Parcelable {

    private String name;
    private String type;
    private String address;
    private String contactNo;
    private String secondaryContactNo;
    /**
     * Written as one byte, 1 for true; any non-zero byte reads back as true.
     */
    private boolean enabled;
    private boolean customer;
    private String queueId;
    private String invoiceAmount;

    /**
     * For building in code; every field stays null or false until it is set.
     */
    public CustomerSvcInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    private CustomerSvcInfo(Parcel in) {
        name = in.readString();
        type = in.readString();
        address = in.readString();
        contactNo = in.readString();
        secondaryContactNo = in.readString();
        // A byte read to match the byte written; reading any other type here would shift every
        // later field.
        enabled = in.readByte() != 0;
        customer = in.readByte() != 0;
        queueId = in.readString();
        invoiceAmount = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field has to go in at the same position here and in the Parcel constructor.
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(address);
        dest.writeString(contactNo);
        dest.writeString(secondaryContactNo);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (customer ? 1 : 0));
        dest.writeString(queueId);
        dest.writeString(invoiceAmount);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * The platform looks up this static CREATOR field by name when it rebuilds the object from a
     * parcel.
     */
    public static final Creator<CustomerSvcInfo> CREATOR = new Creator<CustomerSvcInfo>() {
        @Override
        public CustomerSvcInfo createFromParcel(Parcel in) {
            return new CustomerSvcInfo(in);
        }

        @Override
        public CustomerSvcInfo[] newArray(int size) {
            // Used when an array of this type is read from a parcel.
            return new CustomerSvcInfo[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContactNo() {
        return contactNo;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public String getSecondaryContactNo() {
        return secondaryContactNo;
    }

    public void setSecondaryContactNo(String secondaryContactNo) {
        this.secondaryContactNo = secondaryContactNo;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isCustomer() {
        return customer;
    }

    public void setCustomer(boolean customer) {
        this.customer = customer;
    }

    public String getQueueId() {
        return queueId;
    }

    public void setQueueId(String queueId) {
        this.queueId = queueId;
    }

    /**
     * Kept as text exactly as set; nothing here parses the amount.
     */
    public String getInvoiceAmount() {
        return invoiceAmount;
    }

    public void setInvoiceAmount(String invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }
}
