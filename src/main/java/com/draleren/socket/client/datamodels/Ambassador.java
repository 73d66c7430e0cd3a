/*
 * Holds one ambassador response as Gson reads it from JSON: five numbered record arrays fill the
 * detail, active-task, ticket, complaint-head and sub-complaint lists, and the rproc and version
 * keys come from BaseModel. Record lists that should carry a single row are unwrapped by their
 * getters, which return null unless the list has exactly one element. The inner AmbassadorDetails
 * keeps most server values as strings and converts a few only when read, turning numeric flags
 * into ints and missing amounts into "0". Location carries no Gson annotations and is filled only
 * through setLocation.
 */
package com.draleren.socket.client.datamodels;

import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.draleren.socket.client.utils.UtilityMethods;

import java.util.ArrayList;
import java.util.List;

/**
 * POJO class for ambassador
 *
 * <ul>
 * <li>Basic Details about Ambassador</li>
 * <li>Active task, tickets and complaint lists</li>
 * </ul>
 */

public class Ambassador extends BaseModel {

    /**
     * JSON key record0 arrives as an array even though only one details row is used;
     * getAmbassadorDetails unwraps it.
     */
    @SerializedName("record0")
    @Expose
    private ArrayList<AmbassadorDetails> ambassadorDetails = null;
    /**
     * record1 is also an array, and getActiveTask reads a single task from it under the same
     * exactly-one rule as the details.
     */
    @SerializedName("record1")
    @Expose
    private ArrayList<ActiveTask> activeTasks = null;
    /**
     * record2 is kept as the whole list and handed out unchanged by getTicketList.
     */
    @SerializedName("record2")
    @Expose
    private ArrayList<Ticket> ticketList = null;
    /**
     * record3 holds the complaint heads; each ComplainsList read from JSON starts with a null
     * sub-complaint list, because that list has no serialized name.
     */
    @SerializedName("record3")
    @Expose
    private ArrayList<Complains.ComplainsList> complainsLists = null;
    /**
     * record4 holds sub-complaints as a flat list kept apart from the heads; both element types
     * carry a headid field.
     */
    @SerializedName("record4")
    @Expose
    private ArrayList<Complains.SubComplains> complainsSubListList = null;

    private Location location = null;


    /**
     * Returns the stored list reference itself, so changes made by the caller show up in this
     * object.
     */
    public ArrayList<Complains.ComplainsList> getComplainsList() {
        return complainsLists;
    }

    public void setComplainsList(ArrayList<Complains.ComplainsList> complainsLists) {
        this.complainsLists = complainsLists;
    }

    /**
     * Declared as List although the setter takes an ArrayList; the same reference is returned.
     */
    public List<Complains.SubComplains> getComplaintsSubList() {
        return complainsSubListList;
    }

    public void setComplaintsSubList(ArrayList<Complains.SubComplains> complainsSubListList) {
        this.complainsSubListList = complainsSubListList;
    }

    /**
     * Unwraps record0 only when it holds exactly one row: a list of size 1 yields its element,
     * while a null list, an empty list or a list of 2 rows all yield null, so callers must check
     * the result for null.
     */
    public AmbassadorDetails getAmbassadorDetails() {
        return ambassadorDetails != null && ambassadorDetails.size() == 1 ? ambassadorDetails.get(0) : null;
    }

    /**
     * Stores the list as given; a list of any size other than 1 makes getAmbassadorDetails return
     * null.
     */
    public void setAmbassadorDetails(ArrayList<AmbassadorDetails> ambassadorDetails) {
        this.ambassadorDetails = ambassadorDetails;
    }

    /**
     * Same rule as getAmbassadorDetails: one task gives that task, and zero tasks or several tasks
     * give null.
     */
    public ActiveTask getActiveTask() {
        return activeTasks != null && activeTasks.size() == 1 ? activeTasks.get(0) : null;
    }

    public void setActiveTask(ArrayList<ActiveTask> activeTasks) {
        this.activeTasks = activeTasks;
    }

    public ArrayList<Ticket> getTicketList() {
        return ticketList;
    }

    public void setTicketList(ArrayList<Ticket> ticketList) {
        this.ticketList = ticketList;
    }

    /**
     * Null until setLocation is called.
     */
    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Class for location
     */
    public class Location {
        /**
         * Boxed Double, so latitude and longitude stay null until set, rather than defaulting to
         * 0.0.
         */
        private Double latitude;
        private Double longitude;

        public Double getLatitude() {
            return latitude;
        }

        public void setLatitude(Double latitude) {
            this.latitude = latitude;
        }

        public Double getLongitude() {
            return longitude;
        }

        public void setLongitude(Double longitude) {
            this.longitude = longitude;
        }

    }

    /**
     * Inner Class, holds all the ambassador attributes
     */
    public class AmbassadorDetails {

        /**
         * Every value in this class comes from the single record0 row; the Java names differ from
         * the JSON keys in several places, for example cash_in_hand maps to cashAmount.
         */
        @SerializedName("user_id")
        @Expose
        private String userId;
        @SerializedName("use_case")
        @Expose
        private String useCase;
        @SerializedName("address")
        @Expose
        private String address;
        @SerializedName("signup_form")
        @Expose
        private String signupForm;
        @SerializedName("user_name")
        @Expose
        private String userName;
        /**
         * The only JSON boolean here; if the key is missing, the field stays false.
         */
        @SerializedName("checkin")
        @Expose
        private boolean isCheckIn;
        /**
         * Stored as text; getBusy converts it to an int when read.
         */
        @SerializedName("busy")
        @Expose
        private String busy;
        @SerializedName("banned")
        @Expose
        private String banned;
        @SerializedName("address_verified")
        @Expose
        private String addressVerified;
        @SerializedName("new_address")
        @Expose
        private String newAddress;
        @SerializedName("driving_exam")
        @Expose
        private String drivingExam;
        @SerializedName("driving_address")
        @Expose
        private String drivingAddress;
        @SerializedName("amb_rating")
        @Expose
        private String ambRating;
        /**
         * The amount fields stay strings; their getters replace a value rejected by
         * UtilityMethods.checkNotNull with "0".
         */
        @SerializedName("total_amount")
        @Expose
        private String totalAmount;
        @SerializedName("today_amount")
        @Expose
        private String todayAmount;
        @SerializedName("payment_type")
        @Expose
        private String paymentType;
        @SerializedName("mswipe_id")
        @Expose
        private String mswipeId;
        @SerializedName("mswipe_pwd")
        @Expose
        private String mswipePwd;
        @SerializedName("dl_image")
        @Expose
        private String dlImage;
        @SerializedName("blood_group")
        @Expose
        private String bloodGroup;
        @SerializedName("emergency_number")
        @Expose
        private String emergencyNumber;
        /**
         * The missed counts are passed through as raw strings, with no numeric conversion.
         */
        @SerializedName("missed_today")
        @Expose
        private String missedToday;
        @SerializedName("missed_month")
        @Expose
        private String missedMonth;
        @SerializedName("cash_in_hand")
        @Expose
        private String cashAmount;
        @SerializedName("is_mobile_valid")
        @Expose
        private String isMobileValid;
        @SerializedName("on_time_daily_tasks")
        @Expose
        private String onTimeTasks;
        /**
         * This version is read from inside the record0 row and is kept apart from the top-level
         * version held by BaseModel.
         */
        @SerializedName("version")
        @Expose
        private float version;
        @SerializedName("active_device")
        @Expose
        private String activeDevice;
        @SerializedName("active_from")
        @Expose
        private String deviceActiveFrom;
        /**
         * The device fields are kept as strings, with no parsing in this class.
         */
        @SerializedName("valid_device_count")
        @Expose
        private String validDeviceCount;
        @SerializedName("is_valid_device")
        @Expose
        private String isValidDevice;
        @SerializedName("mswipe_device")
        @Expose
        private String mswipeDeviceId;
        @SerializedName("user_lang_id")
        @Expose
        private String userLangId;
        @SerializedName("user_lang_locale")
        @Expose
        private String userLangLocale;
        /**
         * The shift and login times are raw strings; this class does no date or time parsing.
         */
        @SerializedName("start_time")
        @Expose
        private String startTime;
        /**
         * JSON key passwordvar is mapped onto ambPassword.
         */
        @SerializedName("passwordvar")
        @Expose
        private String ambPassword;
        @SerializedName("end_time")
        @Expose
        private String endTime;
        @SerializedName("login_time")
        @Expose
        private String loginTime;
        @SerializedName("mark_busy_time")
        @Expose
        private String markBusyTime;
        @SerializedName("rotation_description")
        @Expose
        private String rotationDescription;
        @SerializedName("teamlead_name")
        @Expose
        private String teamLeadName;
        @SerializedName("teamlead_mobile")
        @Expose
        private String teamLeadMobile;
        @SerializedName("teamlead_email")
        @Expose
        private String teamLeadEmail;
        @SerializedName("teamlead_photo")
        @Expose
        private String teamLeadPhoto;
        /**
         * shift_plan_type is stored as shiftType.
         */
        @SerializedName("shift_plan_type")
        @Expose
        private String shiftType;
        @SerializedName("joining_date")
        @Expose
        private String joiningDate;
        /**
         * Stored as text; getAmbEndedShift converts it to an int when read.
         */
        @SerializedName("amb_ended_shift")
        @Expose
        private String ambEndedShift;
        @SerializedName("early_late")
        @Expose
        private String earlyLate;
        @SerializedName("description")
        @Expose
        private String description;
        /**
         * The key region_list is stored as a single string named homeRegion.
         */
        @SerializedName("region_list")
        @Expose
        private String homeRegion;
        @SerializedName("currency_short_form")
        @Expose
        private String currencyShortForm;
        /**
         * An error string the server may place in the details row; it is passed through unchanged.
         */
        @SerializedName("error")
        @Expose
        private String error;
        @SerializedName("notification")
        @Expose
        private String notification;
        @SerializedName("notification_type")
        @Expose
        private String notificationType;


        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUseCase() {
            return useCase;
        }

        public void setUseCase(String useCase) {
            this.useCase = useCase;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getSignupForm() {
            return signupForm;
        }

        public void setSignupForm(String signupForm) {
            this.signupForm = signupForm;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        /**
         * Reflects either the JSON boolean or the last value parsed by setIsCheckedIn.
         */
        public boolean getIsCheckedIn() {
            return isCheckIn;
        }

        /**
         * Parses the text with Boolean.parseBoolean: "true" in any letter case gives true, while
         * "1", "yes" or null give false.
         */
        public void setIsCheckedIn(String checkedIn) {
            this.isCheckIn = Boolean.parseBoolean(checkedIn);
        }

        /**
         * When UtilityMethods.checkNotNull accepts the text, it is parsed as a decimal int, so "1"
         * gives 1; otherwise the result is 0. Text that passes the check but is not numeric, such
         * as "1.0", throws NumberFormatException.
         */
        public int getBusy() {
            return UtilityMethods.checkNotNull(busy) ? Integer.parseInt(busy) : 0;
        }

        public void setBusy(String busy) {
            this.busy = busy;
        }

        /**
         * Same conversion as getBusy, with 0 when the value is rejected by checkNotNull.
         */
        public int getBanned() {
            return UtilityMethods.checkNotNull(banned) ? Integer.parseInt(banned) : 0;
        }

        public void setBanned(String banned) {
            this.banned = banned;
        }


        public String getAddressVerified() {
            return addressVerified;
        }

        public void setAddressVerified(String addressVerified) {
            this.addressVerified = addressVerified;
        }

        public String getNewAddress() {
            return newAddress;
        }

        public void setNewAddress(String newAddress) {
            this.newAddress = newAddress;
        }

        public String getDrivingExam() {
            return drivingExam;
        }

        public void setDrivingExam(String drivingExam) {
            this.drivingExam = drivingExam;
        }

        public String getDrivingAddress() {
            return drivingAddress;
        }

        public void setDrivingAddress(String drivingAddress) {
            this.drivingAddress = drivingAddress;
        }

        public String getAmbRating() {
            return ambRating;
        }

        public void setAmbRating(String ambRating) {
            this.ambRating = ambRating;
        }


        /**
         * Returns the stored text when checkNotNull accepts it and "0" otherwise, so callers
         * always get a non-null string.
         */
        public String getTotalAmount() {
            return UtilityMethods.checkNotNull(totalAmount) ? totalAmount : "0";
        }

        public void setTotalAmount(String totalAmount) {
            this.totalAmount = totalAmount;
        }

        /**
         * Defaults to "0" in the same way as getTotalAmount.
         */
        public String getTodayAmount() {
            return UtilityMethods.checkNotNull(todayAmount) ? todayAmount : "0";
        }

        public void setTodayAmount(String todayAmount) {
            this.todayAmount = todayAmount;
        }

        public String getPaymentType() {
            return paymentType;
        }

        public void setPaymentType(String paymentType) {
            this.paymentType = paymentType;
        }

        public String getMswipeId() {
            return mswipeId;
        }

        public void setMswipeId(String mswipeId) {
            this.mswipeId = mswipeId;
        }

        public String getMswipePwd() {
            return mswipePwd;
        }

        public void setMswipePwd(String mswipePwd) {
            this.mswipePwd = mswipePwd;
        }

        public String getDlImage() {
            return dlImage;
        }

        public void setDlImage(String dlImage) {
            this.dlImage = dlImage;
        }

        public String getBloodGroup() {
            return bloodGroup;
        }

        public void setBloodGroup(String bloodGroup) {
            this.bloodGroup = bloodGroup;
        }

        public String getEmergencyNumber() {
            return emergencyNumber;
        }

        public void setEmergencyNumber(String emergencyNumber) {
            this.emergencyNumber = emergencyNumber;
        }

        /**
         * Builds the image address by placing getUserId() between a fixed prefix and a .png
         * suffix. A null id is concatenated as the text "null".
         */
        public Uri getImageUrl() {
            return Uri.parse("http://m.app.example/ambassadors/ambassadors-" + getUserId() + ".png");
        }

        public String getMissedToday() {
            return missedToday;
        }

        public void setMissedToday(String missedToday) {
            this.missedToday = missedToday;
        }

        public String getMissedMonth() {
            return missedMonth;
        }

        public void setMissedMonth(String missedMonth) {
            this.missedMonth = missedMonth;
        }

        /**
         * Defaults to "0" in the same way as the other amount getters.
         */
        public String getCashAmount() {
            return UtilityMethods.checkNotNull(cashAmount) ? cashAmount : "0";
        }

        public void setCashAmount(String cashAmount) {
            this.cashAmount = cashAmount;
        }

        public String getIsMobileValid() {
            return isMobileValid;
        }

        public void setIsMobileValid(String isMobileValid) {
            this.isMobileValid = isMobileValid;
        }

        public String getAmbPassword() {
            return ambPassword;
        }

        public void setAmbPassword(String ambPassword) {
            this.ambPassword = ambPassword;
        }

        public String getOnTimeTasks() {
            return onTimeTasks;
        }

        public void setOnTimeTasks(String onTimeTasks) {
            this.onTimeTasks = onTimeTasks;
        }

        /**
         * Returns the record-level version stored in this row, not BaseModel's version.
         */
        public float getVersion() {
            return version;
        }

        public void setVersion(float version) {
            this.version = version;
        }

        public String getActiveDevice() {
            return activeDevice;
        }

        public void setActiveDevice(String activeDevice) {
            this.activeDevice = activeDevice;
        }

        public String getValidDeviceCount() {
            return validDeviceCount;
        }

        public void setValidDeviceCount(String validDeviceCount) {
            this.validDeviceCount = validDeviceCount;
        }

        public String getDeviceActiveFrom() {
            return deviceActiveFrom;
        }

        public void setDeviceActiveFrom(String deviceActiveFrom) {
            this.deviceActiveFrom = deviceActiveFrom;
        }

        public String getIsValidDevice() {
            return isValidDevice;
        }

        public void setIsValidDevice(String isValidDevice) {
            this.isValidDevice = isValidDevice;
        }

        /**
         * Returns the stored string unchanged despite its is- prefix; no boolean conversion is
         * done.
         */
        public String isMswipeDeviceId() {
            return mswipeDeviceId;
        }

        public void setMswipeDeviceId(String mswipeDeviceId) {
            this.mswipeDeviceId = mswipeDeviceId;
        }

        public String getUserLangId() {
            return userLangId;
        }

        public void setUserLangId(String userLangId) {
            this.userLangId = userLangId;
        }

        public String getUserLangLocale() {
            return userLangLocale;
        }

        public void setUserLangLocale(String userLangLocale) {
            this.userLangLocale = userLangLocale;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getLoginTime() {
            return loginTime;
        }

        public void setLoginTime(String loginTime) {
            this.loginTime = loginTime;
        }

        public String getMarkBusyTime() {
            return markBusyTime;
        }

        public void setMarkBusyTime(String markBusyTime) {
            this.markBusyTime = markBusyTime;
        }

        public String getRotationDescription() {
            return rotationDescription;
        }

        public void setRotationDescription(String rotationDescription) {
            this.rotationDescription = rotationDescription;
        }

        public String getTeamLeadName() {
            return teamLeadName;
        }

        public void setTeamLeadName(String teamLeadName) {
            this.teamLeadName = teamLeadName;
        }

        public String getTeamLeadMobile() {
            return teamLeadMobile;
        }

        public void setTeamLeadMobile(String teamLeadMobile) {
            this.teamLeadMobile = teamLeadMobile;
        }

        public String getTeamLeadEmail() {
            return teamLeadEmail;
        }

        public void setTeamLeadEmail(String teamLeadEmail) {
            this.teamLeadEmail = teamLeadEmail;
        }

        public String getTeamLeadPhoto() {
            return teamLeadPhoto;
        }

        public void setTeamLeadPhoto(String teamLeadPhoto) {
            this.teamLeadPhoto = teamLeadPhoto;
        }

        public String getShiftType() {
            return shiftType;
        }

        public void setShiftType(String shiftType) {
            this.shiftType = shiftType;
        }

        public String getJoiningDate() {
            return joiningDate;
        }

        public void setJoiningDate(String joiningDate) {
            this.joiningDate = joiningDate;
        }

        /**
         * Same int conversion as getBusy: "1" gives 1, a value rejected by checkNotNull gives 0,
         * and non-numeric text throws NumberFormatException.
         */
        public int getAmbEndedShift() {
            return UtilityMethods.checkNotNull(ambEndedShift) ? Integer.parseInt(ambEndedShift) : 0;
        }

        public void setAmbEndedShift(String ambEndedShift) {
            this.ambEndedShift = ambEndedShift;
        }

        public String getEarlyLate() {
            return earlyLate;
        }

        public void setEarlyLate(String earlyLate) {
            this.earlyLate = earlyLate;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getHomeRegion() {
            return homeRegion;
        }

        public void setHomeRegion(String homeRegion) {
            this.homeRegion = homeRegion;
        }

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }

        /**
         * The currency code is passed through unchanged for display alongside the amount strings.
         */
        public String getCurrencyShortForm() {
            return currencyShortForm;
        }

        public void setCurrencyShortForm(String currencyShortForm) {
            this.currencyShortForm = currencyShortForm;
        }

        public String getNotification() {
            return notification;
        }

        public void setNotification(String notification) {
            this.notification = notification;
        }

        /**
         * Stored and returned unchanged as raw text; no conversion is done here.
         */
        public String getNotificationType() {
            return notificationType;
        }

        public void setNotificationType(String notificationType) {
            this.notificationType = notificationType;
        }


    }
}
