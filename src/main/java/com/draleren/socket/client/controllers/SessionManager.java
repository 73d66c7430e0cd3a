/*
 * Persists the signed-in ambassador's session and settings as key/value pairs in one private
 * SharedPreferences file, reached through a single enum instance. Every getter and setter first
 * calls getSharePreferencesInstance, which opens the file on first use and caches it, so all
 * methods share one preferences object. Setters write with apply(), which updates the in-memory
 * map at once and saves to disk in the background, so a getter called right after a setter already
 * sees the new value. Getters return a fixed default, mostly an empty string, when a key was never
 * written or after clearSharedPreferences wipes the file.
 */
package com.draleren.socket.client.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import com.mswipetech.wisepad.sdk.MSWisepadController;

/**
 * An enum with one constant gives one process-wide instance, created on first use of
 * SessionManager.INSTANCE, so callers never construct it.
 */
public enum SessionManager {
    INSTANCE;

    /**
     * Name of the preferences file on the device; changing it makes every getter fall back to its
     * default, because the file written under the old name is no longer read.
     */
    private static final String USER_SESSION_PREF = "AmbassadorApp";
    /**
     * The string values of these keys are what is saved on disk, so changing a value orphans data
     * already stored under the old one, while renaming only the Java constant is harmless. Each
     * key must keep one value type: reading a key with a getter of another type, such as getString
     * on a key saved with putInt, throws ClassCastException.
     */
    private static final String KEY_USER_LOGGED_IN = "user_logged_in";
    private static final String KEY_AMBASSADOR_ID = "ambassador_id";
    private static final String KEY_USER_MOBILE = "user_mobile";
    private static final String KEY_USER_PASSWORD = "user_password";
    private static final String KEY_USER_IMAGE_URL = "ambassador_url";
    private static final String KEY_USER_NAME = "ambassador_name";
    private static final String KEY_USER_RATING = "ambassador_rating";
    private static final String KEY_QUEUE_ID = "queue_id";
    /**
     * These two keys hold enum ordinals as ints, not enum names; see setGatewayEnvironment.
     */
    private static final String GATEWAY_ENVIRONMENT_NAME = "gatewayenvironment";
    private static final String NETWORK_SOURCE_NAME = "networksource";
    private static final String KEY_USER_PAYMENT_TYPE = "payment_type";
    private static final String KEY_USER_MSWIPE_ID = "mswipe_id";
    private static final String KEY_USER_MSWIPE_PASSWORD = "mswipe_pwd";
    private static final String KEY_USER_ADDRESS = "address";
    private static final String KEY_USER_NEW_ADDRESS = "new_address";
    private static final String KEY_ADDRESS_VERIFIED = "address_verified";
    private static final String KEY_USER_BANK_NAME = "bank_name";
    private static final String KEY_USER_ACCOUNT_NO = "account_no";
    private static final String KEY_USER_IFSC_CODE = "ifsc_code";
    private static final String KEY_LOCATION_UPDATE_TIME = "location_update_time";
    private static final String KEY_DEVICE_UUID = "uuid";
    private static final String KEY_APP_LANGUAGE = "LANGUAGE";
    private static final String KEY_APP_LANGUAGE_ID = "language_id";
    private static final String KEY_AMBASSADOR_IMAGE_PATH = "image_path";
    private static final String KEY_MARK_BUSY_TIME = "mark_busy_time";
    private static final String KEY_AMB_ENDED_SHIFT = "amb_ended_shift";
    private static final String KEY_SHIFT_START_TIME = "amb_start_shift_time";
    private static final String KEY_SHIFT_END_TIME = "amb_end_shift_time";
    private static final String KEY_CURRENCY_SHORT_FORM = "currency_short_form";
    private static final String KEY_USER_BLOOD_GROUP = "blood_group";
    private static final String KEY_USER_DL_PATH = "driving_license";
    private static final String KEY_USER_EMERGENCY_NO = "emergency_no";

    /**
     * Null until the first call to getSharePreferencesInstance, then reused by every method.
     */
    private SharedPreferences mSharedPreferences;

    private String language;

    private Object currencyShortForm;

    private int languageId;


    /**
     * Opens the file lazily, so no Context is needed when the enum constant is created; the first
     * call needs AmbassadorApp.getInstance() to return a non-null Context, or the call throws
     * NullPointerException. MODE_PRIVATE keeps the file readable only by this app.
     */
    public SharedPreferences getSharePreferencesInstance() {
        if (mSharedPreferences == null)
            mSharedPreferences = AmbassadorApp.getInstance().getSharedPreferences(USER_SESSION_PREF, Context.MODE_PRIVATE);
        return mSharedPreferences;
    }

    public boolean isUserLoggedIn() {
        SharedPreferences sharedPreferences = getSharePreferencesInstance();
        // The contains check adds nothing beyond the default of false: a missing key gives false
        // either way and a stored false gives false, so only a stored true returns true.
        return sharedPreferences.contains(KEY_USER_LOGGED_IN) && sharedPreferences.getBoolean(KEY_USER_LOGGED_IN, false);
    }

    /**
     * Only sets the flag; the other session values stay until overwritten or until
     * clearSharedPreferences runs.
     */
    public void setUserLoggedIn(boolean isUserLoggedIn) {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putBoolean(KEY_USER_LOGGED_IN, isUserLoggedIn);
        editor.apply();
    }


    public void setAmbassadorId(String ambassadorId) {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putString(KEY_AMBASSADOR_ID, ambassadorId);
        editor.apply();
    }


    public String getAmbassadorId() {
        SharedPreferences sharedPreferences = getSharePreferencesInstance();
        // Returns "" when no id was saved, so callers must treat the empty string, not null, as
        // absent.
        return sharedPreferences.getString(KEY_AMBASSADOR_ID, "");
    }


    public void setUserMobile(String mobile) {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putString(KEY_USER_MOBILE, mobile);
        editor.apply();
    }

    public String getUserMobile() {
        SharedPreferences sharedPreferences = getSharePreferencesInstance();
        return sharedPreferences.getString(KEY_USER_MOBILE, "");
    }


    public void setUserPassword(String password) {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putString(KEY_USER_PASSWORD, password);
        editor.apply();
    }

    public String getUserPassword() {
        SharedPreferences sharedPreferences = getSharePreferencesInstance();
        return sharedPreferences.getString(KEY_USER_PASSWORD, "");
    }

    public String getAmbImageUrl() {
        SharedPreferences sharedPreferences = getSharePreferencesInstance();
        return sharedPreferences.getString(KEY_USER_IMAGE_URL, "");
    }

    /**
     * The argument is not saved itself: it is placed between a fixed address prefix and a .png
     * suffix and that whole string is stored. For input 123 the last part becomes
     * ambassadors-123.png, and getAmbImageUrl returns the full string unchanged. A null argument
     * is joined in as the text null.
     */
    public void setAmbImageUrl(String mobile) {
        String ambImageUrl = "http://m.ambassador-images.example/ambassadors/ambassadors-" + mobile + ".png";
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putString(KEY_USER_IMAGE_URL, ambImageUrl);
        editor.apply();
    }


    public void setAmbassadorName(String userName) {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putString(KEY_USER_NAME, userName);
        editor.apply();
    }

    public String getAmbassadorName() {
        SharedPreferences sharedPreferences = getSharePreferencesInstance();
        return sharedPreferences.getString(KEY_USER_NAME, "");
    }

    public void setAmbRating(String ambRating) {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putString(KEY_USER_RATING, ambRating);
        editor.apply();
    }

    public String getAmbRating() {
        SharedPreferences sharedPreferences = getSharePreferencesInstance();
        return sharedPreferences.getString(KEY_USER_RATING, "");
    }

    public String getQueueId() {
        SharedPreferences sharedPreferences = getSharePreferencesInstance();
        // Returns "" when the key is absent, including after clearSharedPreferences.
        return sharedPreferences.getString(KEY_QUEUE_ID, "");
    }

    /**
     * Saves the constant's position in the library enum, not its name, so what a stored number
     * means depends on the order of GATEWAY_ENVIRONMENT's constants; a null argument throws
     * NullPointerException at ordinal().
     */
    public void setGatewayEnvironment(MSWisepadController.GATEWAY_ENVIRONMENT gatewayEnvironment) {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putInt(GATEWAY_ENVIRONMENT_NAME, gatewayEnvironment.ordinal());
        editor.apply();
    }

    public MSWisepadController.GATEWAY_ENVIRONMENT getGatewayEnvironment() {
        // With nothing stored the default is PRODUCTION's ordinal, so a fresh install or a cleared
        // file yields PRODUCTION. A stored number at or beyond values().length makes the array
        // lookup throw ArrayIndexOutOfBoundsException.
        int ordinal = getSharePreferencesInstance().getInt(GATEWAY_ENVIRONMENT_NAME, MSWisepadController.GATEWAY_ENVIRONMENT.PRODUCTION.ordinal());
        return MSWisepadController.GATEWAY_ENVIRONMENT.values()[ordinal];
    }

    /**
     * Uses the same ordinal scheme as setGatewayEnvironment, with the same dependence on constant
     * order.
     */
    public void setNetworkSource(MSWisepadController.NETWORK_SOURCE networkSource) {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putInt(NETWORK_SOURCE_NAME, networkSource.ordinal());
        editor.apply();
    }

    public MSWisepadController.NETWORK_SOURCE getNetworkSource() {
        // Falls back to WIFI when nothing is stored; the out-of-range rule of
        // getGatewayEnvironment applies here too.
        int ordinal = getSharePreferencesInstance().getInt(NETWORK_SOURCE_NAME, MSWisepadController.NETWORK_SOURCE.WIFI.ordinal());
        return MSWisepadController.NETWORK_SOURCE.values()[ordinal];
    }


    public void setPaymentType(String ambPaymentType) {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putString(KEY_USER_PAYMENT_TYPE, ambPaymentType);
        editor.apply();
    }

    public String getPaymentType() {
        SharedPreferences sharedPreferences = getSharePreferencesInstance();
        return sharedPreferences.getString(KEY_USER_PAYMENT_TYPE, "");
    }

    public String getMSwipeId() {
        SharedPreferences sharedPreferences = getSharePreferencesInstance();
        return sharedPreferences.getString(KEY_USER_MSWIPE_ID, "");
    }

    public void setMSwipeId(String mswipeId) {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putString(KEY_USER_MSWIPE_ID, mswipeId);
        editor.apply();
    }

    public String getMswipePassword() {
        SharedPreferences sharedPreferences = getSharePreferencesInstance();
        return sharedPreferences.getString(KEY_USER_MSWIPE_PASSWORD, "");
    }

    public void setMswipePassword(String mswipePassword) {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putString(KEY_USER_MSWIPE_PASSWORD, mswipePassword);
        editor.apply();
    }


    public void setAddress(String address) {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putString(KEY_USER_ADDRESS, address);
        editor.apply();
    }


    public String getAddress() {
        SharedPreferences sharedPreferences = getSharePreferencesInstance();
        return sharedPreferences.getString(KEY_USER_ADDRESS, "");
    }


    /**
     * Kept under its own key, so writing it leaves the value from setAddress untouched, and
     * getAddress still returns the older address.
     */
    public void setNewAddress(String address) {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putString(KEY_USER_NEW_ADDRESS, address);
        editor.apply();
    }


    public String getNewAddress() {
        SharedPreferences sharedPreferences = getSharePreferencesInstance();
        return sharedPreferences.getString(KEY_USER_NEW_ADDRESS, "");
    }

    /**
     * Stored as text rather than a boolean; getAddressVerified counts only the exact string "1" as
     * verified.
     */
    public void setAddressVerified(String verified) {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putString(KEY_ADDRESS_VERIFIED, verified);
        editor.apply();
    }

    public boolean getAddressVerified() {
        SharedPreferences sharedPreferences = getSharePreferencesInstance();
        // A missing key defaults to "0", giving false. Any other text also gives false, for
        // example "true" or " 1" with a leading space; only "1" yields true.
        return sharedPreferences.getString(KEY_ADDRESS_VERIFIED, "0").equals("1");
    }


    public String getBankName() {
        SharedPreferences sharedPreferences = getSharePreferencesInstance();
        return sharedPreferences.getString(KEY_USER_BANK_NAME, "");
    }

    public void setBankName(String bankName) {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putString(KEY_USER_BANK_NAME, bankName);
        editor.apply();
    }


    public String getAccountNo() {
        SharedPreferences sharedPreferences = getSharePreferencesInstance();
        return sharedPreferences.getString(KEY_USER_ACCOUNT_NO, "");
    }

    public void setAccountNo(String accountNo) {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putString(KEY_USER_ACCOUNT_NO, accountNo);
        editor.apply();
    }


    public String getIfscCode() {
        SharedPreferences sharedPreferences = getSharePreferencesInstance();
        return sharedPreferences.getString(KEY_USER_IFSC_CODE, "");
    }

    public void setIfscCode(String ifscCode) {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putString(KEY_USER_IFSC_CODE, ifscCode);
        editor.apply();
    }

    public void setBloodGroup(String bloodGroup) {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putString(KEY_USER_BLOOD_GROUP, bloodGroup);
        editor.apply();
    }

    public String getBloodGroup() {
        SharedPreferences sharedPreferences = getSharePreferencesInstance();
        return sharedPreferences.getString(KEY_USER_BLOOD_GROUP, "");
    }

    /**
     * Stores the path string as given; nothing here checks that a file exists there.
     */
    public void setDrivingLicensePath(String path) {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putString(KEY_USER_DL_PATH, path);
        editor.apply();
    }

    public String getDrivingLicensePath() {
        SharedPreferences sharedPreferences = getSharePreferencesInstance();
        return sharedPreferences.getString(KEY_USER_DL_PATH, "");
    }

    public void setEmergencyNo(String no) {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putString(KEY_USER_EMERGENCY_NO, no);
        editor.apply();
    }

    public String getEmergencyNo() {
        SharedPreferences sharedPreferences = getSharePreferencesInstance();
        return sharedPreferences.getString(KEY_USER_EMERGENCY_NO, "");
    }


    public void setAmbImagePath(String path) {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putString(KEY_AMBASSADOR_IMAGE_PATH, path);
        editor.apply();
    }

    public String getAmbImagePath() {
        SharedPreferences sharedPreferences = getSharePreferencesInstance();
        return sharedPreferences.getString(KEY_AMBASSADOR_IMAGE_PATH, "");
    }

    /**
     * Saved as a long in whatever unit the caller passes, since nothing here converts it.
     */
    public void setLocationUpdateTime(long updateTime) {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putLong(KEY_LOCATION_UPDATE_TIME, updateTime);
        editor.apply();
    }

    public long getLocationUpdateTime() {
        SharedPreferences sharedPreferences = getSharePreferencesInstance();
        // 0 stands for never set, and is also what is read after clearSharedPreferences.
        return sharedPreferences.getLong(KEY_LOCATION_UPDATE_TIME, 0);
    }


    /**
     * Kept in the same file as the session data, so clearSharedPreferences erases it too and
     * getUuid then returns "".
     */
    public void setUuid(String uuid) {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putString(KEY_DEVICE_UUID, uuid);
        editor.apply();
    }

    public String getUuid() {
        SharedPreferences sharedPreferences = getSharePreferencesInstance();
        return sharedPreferences.getString(KEY_DEVICE_UUID, "");
    }


    public void clearSharedPreferences() {
        // clear() removes every key in the file, not only login data: the uuid, language, gateway
        // environment and network source are reset as well, so afterwards getGatewayEnvironment
        // returns PRODUCTION, getNetworkSource WIFI and getLanguageId "1". Like the setters it
        // ends with apply(), so the in-memory map is empty at once while the disk write finishes
        // in the background.
        getSharePreferencesInstance().edit().clear().apply();
    }


    /**
     * Reads the upper-case LANGUAGE key, which is separate from the language id key; the two are
     * set independently and nothing here keeps them in step.
     */
    public String getLanguage() {
        SharedPreferences sharedPreferences = getSharePreferencesInstance();
        return sharedPreferences.getString(KEY_APP_LANGUAGE, "");
    }

    public void setLanguage(String language) {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putString(KEY_APP_LANGUAGE, language);
        editor.apply();
    }

    public void setLanguageId(String language_id) {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putString(KEY_APP_LANGUAGE_ID, language_id);
        editor.apply();
    }

    /**
     * Unlike the other string getters the default is "1" rather than "", so callers get an id even
     * before one was saved; the id is kept as text, not as a number.
     */
    public String getLanguageId() {
        SharedPreferences sharedPreferences = getSharePreferencesInstance();
        return sharedPreferences.getString(KEY_APP_LANGUAGE_ID, "1");
    }


    /**
     * Kept as the text given, with "" when unset; nothing here parses it as a time.
     */
    public void setMarkBusyTime(String markBusyTime) {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putString(KEY_MARK_BUSY_TIME, markBusyTime);
        editor.apply();
    }

    public String getMarkBusyTime() {
        SharedPreferences sharedPreferences = getSharePreferencesInstance();
        return sharedPreferences.getString(KEY_MARK_BUSY_TIME, "");
    }


    /**
     * Stored as an int; getAmbEndedShift returns 0 when nothing was saved, so a stored 0 cannot be
     * told apart from never set.
     */
    public void setAmbEndedShift(int ambEndedShift) {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putInt(KEY_AMB_ENDED_SHIFT, ambEndedShift);
        editor.apply();
    }

    public int getAmbEndedShift() {
        SharedPreferences sharedPreferences = getSharePreferencesInstance();
        return sharedPreferences.getInt(KEY_AMB_ENDED_SHIFT, 0);
    }


    /**
     * Start and end times are stored as the text given; nothing here parses them or checks that
     * the end comes after the start.
     */
    public void setShiftStartTime(String startTime) {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putString(KEY_SHIFT_START_TIME, startTime);
        editor.apply();
    }

    public String getShiftStartTime() {
        SharedPreferences sharedPreferences = getSharePreferencesInstance();
        return sharedPreferences.getString(KEY_SHIFT_START_TIME, "");
    }


    public void setShiftEndTime(String endTime) {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putString(KEY_SHIFT_END_TIME, endTime);
        editor.apply();
    }

    public String getShiftEndTime() {
        SharedPreferences sharedPreferences = getSharePreferencesInstance();
        return sharedPreferences.getString(KEY_SHIFT_END_TIME, "");
    }


    /**
     * Returns "" until setCurrencyShortForm has run, and again after clearSharedPreferences.
     */
    public String getCurrencyShortForm() {
        return getSharePreferencesInstance().getString(KEY_CURRENCY_SHORT_FORM, "");
    }

    public void setCurrencyShortForm(String currencyShortForm) {
        SharedPreferences.Editor editor = getSharePreferencesInstance().edit();
        editor.putString(KEY_CURRENCY_SHORT_FORM, currencyShortForm);
        editor.apply();
    }
}
