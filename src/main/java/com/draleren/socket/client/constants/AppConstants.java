/*
 * Gathers the fixed strings and numbers shared across the client's screens, services and socket
 * traffic. These are broadcast action names, intent and bundle keys, text commands sent to and
 * matched from the socket server, Android request codes, report and service type ids, and key
 * names for a payment SDK. Nothing here holds state or runs logic. Every field is a public static
 * final literal, so the compiler inlines its value into each class that reads it, and changing one
 * needs those classes rebuilt too.
 */
package com.draleren.socket.client.constants;

public class AppConstants {

    /**
     * App Constants for Broadcast Receiver
     */
    public static final String ACTION_BROADCAST = "com.draleren.socket.client.main";
    /**
     * Custom actions are plain strings, so a receiver only matches when its filter and the sender
     * use the same text; this one reuses a service's fully qualified class name as its action
     * text.
     */
    public static final String ACTION_SPEED_CHANGED = "com.draleren.socket.client.services.FloatingViewService";
    /**
     * This value and the next two equal the platform strings
     * WifiManager.WIFI_STATE_CHANGED_ACTION, LocationManager.PROVIDERS_CHANGED_ACTION and
     * ConnectivityManager.CONNECTIVITY_ACTION, so a filter built from them receives system
     * broadcasts rather than app ones.
     */
    public static final String ACTION_WIFI_CHANGED = "android.net.wifi.WIFI_STATE_CHANGED";
    public static final String ACTION_LOCATION_CHANGED = "android.location.PROVIDERS_CHANGED";
    public static final String ACTION_CONNECTIVITY_CHANGED = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * App Constants for Data Values
     */
    public static final String BUNDLE_DATA = "data";
    public static final String VALUE = "value";
    /**
     * App Constants for Android Resources
     */
    public static final String CHANNEL_ID_TASK = "TASKS";
    /**
     * Posting a notification again with the same id through NotificationManager replaces the
     * earlier one instead of adding a second.
     */
    public static final int NOTIFY_ID = 1337;
    /**
     * App Constants for Request Code of Activity
     */
    public static final int INTENT_ACTIVE_ACTIVITY = 1;
    /**
     * Activity request codes run 1 to 8, permission codes 601 to 606 and camera codes 701 to 703,
     * so no two request codes in this class collide when results come back through
     * onActivityResult or onRequestPermissionsResult.
     */
    public static final int INTENT_TAKE_PHOTO_ACTIVITY = 2;
    public static final int INTENT_TAKE_SIGNATURE_ACTIVITY = 3;
    public static final int INTENT_PAYMENT_ACTIVITY = 4;
    public static final int INTENT_COMPLAINTS_ACTIVITY = 5;
    public static final int INTENT_REVIEW_ACTIVITY = 6;
    public static final int INTENT_NEW_TASK_ACTIVITY = 7;
    public static final int INTENT_MAIN_ACTIVITY = 8;
    /**
     * App Constants for Intent Data Response
     */
    public static final String INTENT_DATA_TYPE = "intent_type";
    public static final String RETRIEVE = "retrieve";
    public static final String RETRIEVE_MSWIPE_DEVICE_ID = "connect_to_mswipe";
    public static final String SET_CONNECTION = "set_connection";
    public static final String INTENT_DATA_INCORRECT_REG_NO = "incorrect_reg_no";
    public static final String INTENT_DATA_VEHICLE_REG_NO = "vehicle_reg_no";
    public static final String INTENT_DATA_REPORT_ID = "report_id";
    public static final String INTENT_DATA_NAME = "customer_name";
    public static final String INTENT_DATA_MOBILE = "customer_mobile";
    public static final String INTENT_DATA_AMB_BANNED_STATUS = "banned";
    public static final String INTENT_DATA_QUEUE_ID = "queue_id";
    public static final String INTENT_DATA_BRAND_ID = "brand_id";
    public static final String INTENT_DATA_QUEUE_STATUS = "queue_status";
    public static final String INTENT_DATA_SHOW_AWAIT = "show_awaiting";
    public static final String INTENT_DATA_SHOW_HISTORY = "show_history";
    public static final String INTENT_DATA_SHOW_SHIFT_DIALOG = "show_shift_dialog";
    public static final String INTENT_DATA_IS_NEWS = "is_news";
    public static final String INTENT_DATA_SPEED = "speed";
    /**
     * BUNDLE_DATA, INTENT_DATA_DATA and EzetapConstants.DATA all hold "data", so an extra stored
     * under one is read back under any of them.
     */
    public static final String INTENT_DATA_DATA = "data";
    public static final String INTENT_DATA_HISTORY_INFO = "payment_history";
    /**
     * Equals REVIEW ("review"), so the two cannot be told apart by value.
     */
    public static final String INTENT_DATA_REVIEW_DATA = "review";
    public static final String INTENT_DATA_CUSTOMER_INFO = "customer_info";
    public static final String INTENT_DATA_LINK = "link";
    public static final String INTENT_DATA_TICKET_TITLE_LIST = "ticket_title_list";
    public static final String INTENT_DATA_TICKET_LIST = "ticket_list";
    /**
     * The key text equals the field name Urls.PINE_LABS_URL, not that field's URL value.
     */
    public static final String INTENT_DATA_URL = "PINE_LABS_URL";
    public static final String CALL_PROCESSED = "call_processed";
    public static final String SPEED_OVERLIMIT = "speed_overlimit";
    public static final String WRONG_VERSION = "wrong_version";
    public static final String ACTIVE = "active";
    public static final String INACTIVE = "inactive";
    public static final String UPDATE = "update";
    /**
     * Pairs with JsonConstants.RECORD_1 ("record1"), which lives in the other class.
     */
    public static final String RECORD0 = "record0";
    public static final String QUESTION_NO = "question_no";
    public static final String LOGOUT = "logout";
    public static final String COMPLAINT_LIST = "complaint_list";
    public static final String ADDITIONAL_COMPLAINT = "additional_complaint";
    public static final String REVIEW = "review";
    /**
     * ZERO_VALUE and ONE_VALUE are strings, so comparisons need equals rather than ==;
     * MOVE_FORWARD is also "1" and so is indistinguishable from ONE_VALUE by value.
     */
    public static final String ZERO_VALUE = "0";
    public static final String ONE_VALUE = "1";
    /**
     * An empty JSON object literal, which parses to an object with no keys.
     */
    public static final String DUMMY_JSON = "{}";
    public static final String MOVE_FORWARD = "1";
    /**
     * App Constants for Response Code to check Request
     */
    public static final String RESPONSE_PROFILE = "V1AMBPROFILE!";
    /**
     * Each response code ends with "!", while request codes use "|" as a field separator; a
     * response name need not repeat its request name, for example this code is "USERID!" while
     * REQUEST_LOGIN is "V3AMBLOGIN".
     */
    public static final String RESPONSE_CALL_CUST = "CALLCUST!";
    /**
     * Differs from RESPONSE_NEXT_MOVE only in word order ("MOVENEXT!" versus "NEXTMOVE!"), so the
     * two are separate codes.
     */
    public static final String RESPONSE_MOVE_NEXT = "MOVENEXT!";
    public static final String RESPONSE_GET_LANG = "GETLANG!";
    public static final String RESPONSE_SET_LANG = "SETLANG!";
    public static final String RESPONSE_LOGIN = "USERID!";
    public static final String RESPONSE_ATTENDANCE = "V3AMBATTEN!";
    public static final String RESPONSE_AMB_REPORT = "AMBREPORT!";
    public static final String RESPONSE_AMB_PAYOUT = "GETAMBPAYOUT!";
    public static final String RESPONSE_SALARY_REPORT = "SALARYREPORT!";
    public static final String RESPONSE_NEWS = "GETNEWS!";
    public static final String RESPONSE_TRAINING = "GETTRAINING!";
    public static final String RESPONSE_NEXT_MOVE = "NEXTMOVE!";
    public static final String RESPONSE_PAYOUT_STRUCTURE = "PAYOUTSTRUCTURE!";
    public static final String RESPONSE_PUSH_REFRESH = "PUSHREFRESH!";
    public static final String RESPONSE_FORGOT_PASSWORD = "AMBFORGOT!";
    public static final String RESPONSE_SET_MSWIPE = "SETMSWIPE!";
    /**
     * App Constants for Request Code to Make Request
     */
    public static final String REQUEST_PROFILE = "V1AMBPROFILE|1|";
    /**
     * Requests take three shapes: a bare command name with no separator, such as this one; a
     * complete request ending in "|1|", such as REQUEST_PROFILE; and a format pattern with one %s,
     * such as REQUEST_AMB_PAYOUT.
     */
    public static final String REQUEST_CUSTOMER_CALL = "CUSTOMERCALL";
    public static final String REQUEST_NEXT_MOVE = "V2NEXTMOVE";
    public static final String REQUEST_GET_LANG = "GETLANG|1|";
    public static final String REQUEST_SET_LANG = "SETLANG";
    public static final String REQUEST_PAYOUT = "PAYOUTSTRUCTURE";
    public static final String REQUEST_LOGIN = "V3AMBLOGIN";
    public static final String REQUEST_SALARY_REPORT = "SALARYREPORT";
    public static final String REQUEST_ATTENDANCE = "V3AMBATTEN";
    public static final String REQUEST_REPORT = "V2NEWAMBREPORT";
    /**
     * String.format(REQUEST_AMB_PAYOUT, "42") yields "GETAMBPAYOUTV2|42|", because the trailing
     * "|" comes from the pattern; formatting with no argument throws
     * MissingFormatArgumentException.
     */
    public static final String REQUEST_AMB_PAYOUT = "GETAMBPAYOUTV2|%s|";
    public static final String REQUEST_AMB_DEVICE = "AMBDEVICE";
    public static final String REQUEST_POSITION = "POSSITION";
    public static final String REQUEST_GENERATE_NEW_TICKET = "NEWGENTICKET";
    public static final String REQUEST_DELETE_REFRESH = "DELETEREFRESH|1|";
    public static final String REQUEST_NEWS = "GETNEWS|1|";
    public static final String REQUEST_TRAINING = "GETTRAINING|1|";
    public static final String REQUEST_FORGOT_PASSWORD = "NEWAMBFORGOT";
    /**
     * Like REQUEST_AMB_PAYOUT, this and REQUEST_AMB_MARKED_BUSY each take exactly one format
     * argument placed between two "|" separators.
     */
    public static final String REQUEST_SET_MSWIPE_ID = "SETMSWIPE|%s|";
    public static final String REQUEST_FREE_ME = "V2AMBFREEME|1|";
    public static final String REQUEST_AMB_MARKED_BUSY = "MARKMEBUSY|%s|";
    /**
     * Request Codes for Permissions of Marshmallow
     */
    public static final int REQUEST_PERMISSION_CAMERA = 601;
    public static final int REQUEST_PERMISSION_READ_WRITE_STORAGE = 602;
    public static final int REQUEST_PERMISSION_CALL_PHONE = 603;
    public static final int REQUEST_PERMISSION_ACCESS_FINE_LOCATION = 604;
    public static final int REQUEST_PERMISSION_CAMERA_READ_WRITE_STORAGE = 605;
    public static final int REQUEST_PERMISSIONS = 606;
    /**
     * Error Messages of Socket Channels
     */
    public static final String SOCKET_ERROR_CONNECTION_REFUSED = "Connection refused";
    /**
     * These are human-readable English phrases rather than codes, so any string comparison against
     * them depends on exact wording and case.
     */
    public static final String SOCKET_ERROR_FAILED = "Failed";
    public static final String SOCKET_ERROR_NETWORK_UNREACHABLE = "Network unreachable";
    public static final String SOCKET_ERROR_CLOSED = "Closed";
    public static final String SOCKET_ERROR_TIMEOUT = "Socket connection timeout";
    public static final String SOCKET_ERROR_BROKEN_PIPE = "Broken pipe";
    public static final String SOCKET_ERROR_NETWORK_FLUCTUATION = "Network Connection Fluctuation";
    public static final String SOCKET_ERROR_SERVER_DOWN = "Server shutdown";
    public static final String HASH_CODE = "####";
    /**
     * Report Titles for all Reports
     */
    public static final String REPORT_TASK_HISTORY = "1";
    /**
     * Report ids are strings, so they compare with equals; they are neither contiguous nor
     * ordered, and "16" comes after "29".
     */
    public static final String REPORT_CUSTOMER_CASH = "2";
    public static final String REPORT_CONVEYANCE = "3";
    public static final String REPORT_BANK_DETAILS = "22";
    public static final String REPORT_COMPANY_BANK_DETAILS = "23";
    public static final String REPORT_ATTENDANCE = "24";
    public static final String REPORT_MISHAPS = "26";
    public static final String REPORT_DEDUCTIONS = "27";
    public static final String REPORT_INCENTIVES = "28";
    public static final String REPORT_PUSH_NOTIFICATIONS = "29";
    public static final String REPORT_TICKET_HISTORY = "16";
    /**
     * Config Information
     */
    public static final String MOBILE = "mobile";
    public static final String NAME = "name";
    /**
     * Values Constants
     */
    public static final String SINGAPORE = "SGD";
    /**
     * Kept as the string "2" rather than an int, like the report ids; the SINGAPORE value above is
     * the ISO 4217 code for the Singapore dollar.
     */
    public static final String VEHICLE_TYPE_FOUR_WHEELER = "2";
    /**
     * Type of Service
     */
    public static final int TYPE_OF_SERVICE_SERVICING = 1;
    /**
     * Service types are ints numbered 1 to 7 and then 15; values 8 to 14 match none of these
     * names.
     */
    public static final int TYPE_OF_SERVICE_CHAUFFEUR = 2;
    public static final int TYPE_OF_SERVICE_RSA = 3;
    public static final int TYPE_OF_SERVICE_INTERNAL_MOVEMENT = 4;
    public static final int TYPE_OF_SERVICE_HOME_DELIVERY = 5;
    public static final int TYPE_OF_SERVICE_STOCKYARD = 6;
    public static final int TYPE_OF_SERVICE_TEST_DRIVE = 7;
    public static final int TYPE_OF_SERVICE_CUSTODY = 15;
    /**
     * Internal & External Directory
     */
    public static final String NORTH_INTERNAL_DIRECTORY = ".FleetAppInternal";
    /**
     * Both directory names start with a dot, which by Unix convention hides them from ordinary
     * file listings.
     */
    public static final String NORTH_UPLOAD_DIRECTORY = ".FleetAppAmb";
    /**
     * Camera Request Code
     */
    public static final int REQUEST_IMAGE_CAPTURE = 701;
    public static final int REQUEST_IMAGE_GALLERY = 702;
    public static final int REQUEST_OCR_CAPTURE = 703;

    /**
     * App Constants for Mobile Payment SDK for Ezetap
     * These constants are valid in form of returning data in from client app
     * and vice versa.
     */
    public static class EzetapConstants {
        /**
         * Ezetap SDK Constants
         */
        public static final String DATA = "data";
        /**
         * Code outside this nested class reaches these keys as AppConstants.EzetapConstants.NAME;
         * PROD_APP_KEY and DEMO_APP_KEY are key names, not key values.
         */
        public static final String APP_MODE = "appMode";
        public static final String USER_NAME = "userName";
        public static final String PROD_APP_KEY = "prodAppKey";
        public static final String DEMO_APP_KEY = "demoAppKey";
        public static final String CURRENCY_CODE = "currencyCode";
        public static final String AMOUNT = "amount";
        public static final String OPTIONS = "options";
        /**
         * Ezetap SDK Constants in Options
         */
        public static final String MODE = "mode";
        /**
         * The keys from here through REFERENCE_1 belong inside the object stored under OPTIONS,
         * not at the top level beside AMOUNT.
         */
        public static final String CAPTURE_SIGN = "captureSignature";
        public static final String AMOUNT_TIP = "amountTip";
        public static final String AMOUNT_CASHBACK = "amountCashback";
        public static final String EMI_ID = "emiId";
        public static final String MERCHANT_NAME = "merchantName";
        public static final String REFERENCES = "references";
        public static final String REFERENCE_1 = "reference1";

        /**
         * Ezetap SDK Constants in Customer
         */
        public static final String CUSTOMER = "customer";
        /**
         * Holds "name", the same text as the outer AppConstants.NAME; the two sets of keys share
         * values without being linked.
         */
        public static final String CUSTOMER_NAME = "name";
        public static final String CUSTOMER_MOBILE = "mobileNo";
        public static final String CUSTOMER_EMAIL = "email";
        /**
         * Mode for Ezetap Mobile Payment SDK to make the device ready for payment transactions
         */
        public static final String PREPARE_DEVICE = "prepareDevice";
        /**
         * There are two final results of a payment transaction from Ezetap SDK Activity
         * result -> It will match with status at some cases or will return an error result with fail status.
         * status -> It will indicate transaction was successful or a failure
         */
        public static final String RESULT = "result";
        public static final String STATUS = "status";
        /**
         * After getting a successful transaction, Ezetap SDK Returns transaction ID along with response and message
         */
        public static final String RESPONSE = "response";
        public static final String ERROR = "error";
        public static final String MESSAGE = "message";
        public static final String TXN_ID = "txnId";
        /**
         * SUCCESS and FAIL are lowercase, so an equals check against a status that differs only in
         * case returns false.
         */
        public static final String SUCCESS = "success";
        public static final String FAIL = "fail";
        /**
         * Ezetap SDK after getting successful payment will also return an object with ID field
         */
        public static final String TXN = "txn";
    }

}
