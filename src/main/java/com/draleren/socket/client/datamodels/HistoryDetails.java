/*
 * Holds one card transaction as twelve nullable strings and lets it travel between Android
 * components as a Parcelable. writeToParcel and the private Parcel constructor must handle the
 * fields in the same order, because a Parcel stores values by position, not by name. CREATOR is
 * how the platform reaches that constructor.
 */
package com.draleren.socket.client.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One card transaction from the card-history XML. The public fields are named like the XML tags
 * and are filled directly by the parser.
 */
public class HistoryDetails implements Parcelable {

    public String TrxDate;
    public String CardLastFourDigits;
    public String TrxAmount;
    public String TrxType;
    public String TrxNotes;
    public String MerchantInvoice;
    public String StanNo;
    public String VoucherNo;
    public String AuthNo;
    public String RRNo;
    public String TrxStatus;
    public String TerminalMessage;

    /**
     * Leaves every field null until it is set.
     */
    public HistoryDetails() {
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    private HistoryDetails(Parcel in) {
        TrxDate = in.readString();
        CardLastFourDigits = in.readString();
        TrxAmount = in.readString();
        TrxType = in.readString();
        TrxNotes = in.readString();
        MerchantInvoice = in.readString();
        StanNo = in.readString();
        VoucherNo = in.readString();
        AuthNo = in.readString();
        RRNo = in.readString();
        TrxStatus = in.readString();
        TerminalMessage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be added here and in the Parcel constructor at the same position;
        // otherwise every later field is read into the wrong slot.
        dest.writeString(TrxDate);
        dest.writeString(CardLastFourDigits);
        dest.writeString(TrxAmount);
        dest.writeString(TrxType);
        dest.writeString(TrxNotes);
        dest.writeString(MerchantInvoice);
        dest.writeString(StanNo);
        dest.writeString(VoucherNo);
        dest.writeString(AuthNo);
        dest.writeString(RRNo);
        dest.writeString(TrxStatus);
        dest.writeString(TerminalMessage);
    }

    @Override
    public int describeContents() {
        // Zero, because the object holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable needs this public static field. The platform calls createFromParcel to rebuild an
     * object and newArray to make typed arrays.
     */
    public static final Creator<HistoryDetails> CREATOR = new Creator<HistoryDetails>() {
        @Override
        public HistoryDetails createFromParcel(Parcel in) {
            return new HistoryDetails(in);
        }

        @Override
        public HistoryDetails[] newArray(int size) {
            return new HistoryDetails[size];
        }
    };

    @Override
    public String toString() {
        // A null field prints as the text null inside the quotes.
        return "HistoryDetails{" +
                "TrxDate='" + TrxDate + '\'' +
                ", CardLastFourDigits='" + CardLastFourDigits + '\'' +
                ", TrxAmount='" + TrxAmount + '\'' +
                ", TrxType='" + TrxType + '\'' +
                ", TrxNotes='" + TrxNotes + '\'' +
                ", MerchantInvoice='" + MerchantInvoice + '\'' +
                ", StanNo='" + StanNo + '\'' +
                ", VoucherNo='" + VoucherNo + '\'' +
                ", AuthNo='" + AuthNo + '\'' +
                ", RRNo='" + RRNo + '\'' +
                ", TrxStatus='" + TrxStatus + '\'' +
                ", TerminalMessage='" + TerminalMessage + '\'' +
                '}';
    }
}
