/*
 * Gson model for a notification feed split into two arrays. The first element of record1 is
 * exposed as a single title entry, and record2 is returned as the full list of notifications. Each
 * item holds a creation timestamp and a message, both as text.
 */
package com.draleren.socket.client.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Notifications extends Reports {
    @SerializedName("record1")
    @Expose
    private ArrayList<NotificationItem> notificationTitleList = null;

    @SerializedName("record2")
    @Expose
    private ArrayList<NotificationItem> notificationList = null;

    /**
     * Returns the first record1 element, or null when the array is absent or empty, so callers
     * must check for null.
     */
    public NotificationItem getNotificationTitleList() {
        return notificationTitleList != null && notificationTitleList.size() > 0 ?
                notificationTitleList.get(0) : null;
    }

    public void setNotificationTitleList(ArrayList<NotificationItem> notificationTitleList) {
        this.notificationTitleList = notificationTitleList;
    }

    public ArrayList<NotificationItem> getNotificationList() {
        return notificationList;
    }

    public void setNotificationList(ArrayList<NotificationItem> notificationList) {
        this.notificationList = notificationList;
    }

    /**
     * One notification, used for both the title entry and the list. Its created_date_time and
     * message stay exactly as received.
     */
    public class NotificationItem {

        @SerializedName("created_date_time")
        @Expose
        private String createdDateTime;

        @SerializedName("message")
        @Expose
        private String message;

        public String getCreatedDateTime() {
            return createdDateTime;
        }

        public void setCreatedDateTime(String createdDateTime) {
            this.createdDateTime = createdDateTime;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

    }
}
