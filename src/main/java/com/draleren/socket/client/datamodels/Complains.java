/*
 * Models complaint heads and their sub-complaints, which can be read from JSON and passed in a
 * Parcel. A keyword search on a head returns a new head holding only the sub-complaints whose
 * description contains the keyword, or null when none match. Parcels carry only the string fields,
 * written and read in the same order.
 */
package com.draleren.socket.client.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.draleren.socket.client.customclass.Searchable;

import java.util.ArrayList;

public class Complains {

    /**
     * Static nested class, so it can be created without an outer Complains instance.
     */
    public static class ComplainsList implements Searchable<ComplainsList>, Parcelable {

        /**
         * Rebuilds instances through the Parcel constructor, which reads fields in the order
         * writeToParcel writes them.
         */
        static final Creator<ComplainsList> CREATOR = new Creator<ComplainsList>() {
            @Override
            public ComplainsList createFromParcel(Parcel in) {
                return new ComplainsList(in);
            }

            @Override
            public ComplainsList[] newArray(int size) {
                return new ComplainsList[size];
            }
        };
        @SerializedName("headid")
        @Expose
        private String headId;
        @SerializedName("description")
        @Expose
        private String description;
        /**
         * Not mapped to any JSON key; it is set through the three-argument constructor or
         * setSubComplainsList, and it is not written to parcels.
         */
        private ArrayList<SubComplains> subComplainsLists;

        /**
         * Reads headId and then description, the same order as writeToParcel; the sub-complaint
         * list stays null.
         */
        ComplainsList(Parcel in) {
            headId = in.readString();
            description = in.readString();
        }

        /**
         * Used by search to build a filtered copy that shares the head's id and description.
         */
        public ComplainsList(String headId, String description, ArrayList<SubComplains> subComplainsLists) {
            this.headId = headId;
            this.description = description;
            this.subComplainsLists = subComplainsLists;
        }

        public String getHeadId() {
            return headId;
        }

        public void setHeadId(String headId) {
            this.headId = headId;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setSubComplainsList(ArrayList<SubComplains> subComplains) {
            this.subComplainsLists = subComplains;
        }

        public ArrayList<SubComplains> getSubComplainsList() {
            return subComplainsLists;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The field order here must match the Parcel constructor; adding a field means changing
         * both methods.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(headId);
            dest.writeString(description);
        }

        /**
         * Only sub-complaint descriptions are matched, not the head's own description. The keyword
         * is compared as given with the lowercased description, so it only matches when passed in
         * lowercase. For example, with sub-complaints "Late pickup" and "Wrong bill", the keyword
         * "late" returns a new head holding only "Late pickup".
         */
        @Override
        public ComplainsList search(String keyword) {

            // A fresh list is built, so the original head and its list are left unchanged.
            ArrayList<SubComplains> subComplainsLists = new ArrayList<>();

            // A null or empty sub-complaint list skips the loop, so search returns null.
            if (this.subComplainsLists != null && this.subComplainsLists.size() > 0) {
                for (SubComplains subComplains : this.subComplainsLists) {
                    // Each sub-complaint needs a non-null description here, or toLowerCase throws
                    // NullPointerException.
                    if (subComplains.getDescription().toLowerCase().contains(keyword)) {
                        subComplainsLists.add(subComplains);
                    } else {
                        // For a sub-complaint that failed the check above, SubComplains.search
                        // repeats the same comparison.
                        SubComplains complains = subComplains.search(keyword);
                        if (complains != null) subComplainsLists.add(complains);
                    }
                }
            }

            // A non-empty result gives a new head; no match gives null, so callers should drop
            // that head.
            return subComplainsLists.size() > 0 ? new ComplainsList(headId, description, subComplainsLists) : null;
        }
    }

    /**
     * Inner, non-static class, so each instance is tied to an enclosing Complains instance.
     */
    public class SubComplains implements Searchable<SubComplains>, Parcelable {

        /**
         * An instance field, unlike the static CREATOR in ComplainsList.
         */
        public final Parcelable.Creator<SubComplains> CREATOR = new Parcelable.Creator<SubComplains>() {
            public SubComplains createFromParcel(Parcel in) {
                return new SubComplains(in);
            }

            public SubComplains[] newArray(int size) {
                return new SubComplains[size];
            }
        };
        @SerializedName("headid")
        @Expose
        private String headId;
        @SerializedName("subheadid")
        @Expose
        private String subHeadId;
        @SerializedName("description")
        @Expose
        private String description;

        /**
         * Reads headId, subHeadId and description in the order writeToParcel writes them.
         */
        SubComplains(Parcel in) {
            headId = in.readString();
            subHeadId = in.readString();
            description = in.readString();
        }

        public String getHeadId() {
            return headId;
        }

        public void setHeadId(String headId) {
            this.headId = headId;
        }

        public String getSubHeadId() {
            return subHeadId;
        }

        public void setSubHeadId(String subHeadId) {
            this.subHeadId = subHeadId;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes three strings; the order must stay in step with the Parcel constructor.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(headId);
            dest.writeString(subHeadId);
            dest.writeString(description);
        }

        /**
         * Returns this object itself when its lowercased description contains the keyword, and
         * null otherwise; the keyword is not lowercased.
         */
        @Override
        public SubComplains search(String keyword) {
            return this.description.toLowerCase().contains(keyword) ? this : null;
        }
    }

}
