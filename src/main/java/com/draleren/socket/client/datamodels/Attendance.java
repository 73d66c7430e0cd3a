/*
 * Maps an attendance response onto two lists of login date and time rows. The getter for record1
 * returns only its first row as a title row, while record2 is handed out as the full list of
 * entries.
 */
package com.draleren.socket.client.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * POJO for attendance
 */

public class Attendance extends Reports {

    /**
     * Same row type as the entries, but only its first element is read.
     */
    @SerializedName("record1")
    @Expose
    private ArrayList<AttendanceItem> attendanceTitleList = null;
    @SerializedName("record2")
    @Expose
    private ArrayList<AttendanceItem> attendanceItemList = null;

    /**
     * Returns the first element whenever the list is non-empty, so a list of 3 gives element 0; a
     * null or empty list gives null.
     */
    public AttendanceItem getAttendanceTitleList() {
        return attendanceTitleList != null && attendanceTitleList.size() > 0 ?
                attendanceTitleList.get(0) : null;
    }

    public void setAttendanceTitleList(ArrayList<AttendanceItem> attendanceTitleList) {
        this.attendanceTitleList = attendanceTitleList;
    }

    /**
     * Returns the stored record2 list reference, which is null when the key is absent.
     */
    public ArrayList<AttendanceItem> getAttendanceList() {
        return attendanceItemList;
    }

    public void setAttendanceItemList(ArrayList<AttendanceItem> attendanceItemList) {
        this.attendanceItemList = attendanceItemList;
    }

    /**
     * Each row carries the login date and time as raw strings.
     */
    public class AttendanceItem {

        @SerializedName("login_date")
        @Expose
        private String loginDate;
        @SerializedName("login_time")
        @Expose
        private String loginTime;

        public String getLoginDate() {
            return loginDate;
        }

        public void setLoginDate(String loginDate) {
            this.loginDate = loginDate;
        }

        public String getLoginTime() {
            return loginTime;
        }

        public void setLoginTime(String loginTime) {
            this.loginTime = loginTime;
        }
    }
}
