/*
 * Gson model for an incentives report. It keeps record1 as a title list, with only its first
 * element exposed, and record2 as the list of rows.
 */
package com.draleren.socket.client.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Incentives extends Reports {

    @SerializedName("record1")
    @Expose
    private ArrayList<IncentivesItem> incentivesTitleList = null;

    @SerializedName("record2")
    @Expose
    private ArrayList<IncentivesItem> incentivesList = null;

    public void setIncentivesList(ArrayList<IncentivesItem> incentivesList) {
        this.incentivesList = incentivesList;
    }

    public ArrayList<IncentivesItem> getIncentivesList() {
        return incentivesList;
    }

    public void setIncentivesTitleList(ArrayList<IncentivesItem> incentivesTitleList) {
        this.incentivesTitleList = incentivesTitleList;
    }

    /**
     * Returns the first record1 element, or null when that array was absent or empty.
     */
    public IncentivesItem getIncentivesTitleList() {
        return incentivesTitleList != null && incentivesTitleList.size() > 0 ?
                incentivesTitleList.get(0) : null;
    }

    /**
     * Declares no fields, so each JSON object in either array becomes an instance that keeps none
     * of its keys.
     */
    public class IncentivesItem {

    }
}
