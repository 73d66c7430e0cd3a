/*
 * Base for report responses parsed by Gson. Key record0 holds a list whose first element names the
 * report type, and getTypeOfReport returns that element, or null for a missing or empty list.
 * Payments, TaskHistory and TicketHistory extend this class with their own record1 and record2
 * lists.
 */
package com.draleren.socket.client.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Reports extends BaseModel{

    @Expose
    @SerializedName("record0")
    private ArrayList<TypeOfReport> typeOfReportList = null;

    public TypeOfReport getTypeOfReport() {
        if (typeOfReportList!=null && typeOfReportList.size()>0)
            return typeOfReportList.get(0);
        else
            return null;
    }

    public void setTypeOfReport(ArrayList<TypeOfReport> typeOfReportList) {
        this.typeOfReportList = typeOfReportList;
    }



    public class TypeOfReport {

        @SerializedName("typeofreport")
        @Expose
        private String typeofreport;

        public String getTypeofreport() {
            return typeofreport;
        }

        public void setTypeofreport(String typeofreport) {
            this.typeofreport = typeofreport;
        }
    }
}
