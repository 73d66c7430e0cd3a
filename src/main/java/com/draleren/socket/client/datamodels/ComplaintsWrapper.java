/*
 * Holds a list of Complains.ComplainsList entries so it can be passed between Android components
 * as a Parcelable and filtered by keyword through Searchable. The parcel constructor and
 * writeToParcel use one typed list in the same format, and CREATOR rebuilds the wrapper from a
 * parcel.
 */
package com.draleren.socket.client.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.WorkerThread;

import com.draleren.socket.client.customclass.Searchable;

import java.util.ArrayList;
import java.util.List;

public class ComplaintsWrapper implements Searchable<List<Complains.ComplainsList>>, Parcelable {

    private ArrayList<Complains.ComplainsList> data = new ArrayList<>();

    /**
     * Called only through CREATOR; it reads back the typed list that writeToParcel writes, so the
     * two must stay in step.
     */
    protected ComplaintsWrapper(Parcel in) {
        data = in.createTypedArrayList(Complains.ComplainsList.CREATOR);
    }

    public ComplaintsWrapper(ArrayList<Complains.ComplainsList> data) {
        this.data = data;
    }

    public ArrayList<Complains.ComplainsList> getData() {
        return data;
    }

    public void setData(ArrayList<Complains.ComplainsList> data) {
        this.data = data;
    }

    public ArrayList<Complains.ComplainsList> copy() {
        return data;
    }

    /**
     * Scans every entry and asks each non-matching entry to search itself, so it is marked for use
     * off the main thread; it fills a new list and leaves data unchanged.
     */
    @WorkerThread
    @Override
    public ArrayList<Complains.ComplainsList> search(String keyword) {
        ArrayList<Complains.ComplainsList> searchResult = new ArrayList<>();
        for (Complains.ComplainsList item : data) {
            // Only the description is lowercased, so the keyword should already be lowercase: a
            // description of Water Leak matches leak but not Leak.
            if (item.getDescription().toLowerCase().contains(keyword)) {
                searchResult.add(item);
            } else {
                // A non-matching entry is kept only as whatever its own search returns, and a null
                // result drops it.
                Complains.ComplainsList subResult = item.search(keyword);
                if (subResult != null) {
                    searchResult.add(subResult);
                }
            }
        }
        return searchResult;
    }

    public static final Creator<ComplaintsWrapper> CREATOR = new Creator<ComplaintsWrapper>() {
        @Override
        public ComplaintsWrapper createFromParcel(Parcel in) {
            return new ComplaintsWrapper(in);
        }

        @Override
        public ComplaintsWrapper[] newArray(int size) {
            return new ComplaintsWrapper[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeTypedList(data);
    }
}
