package com.draleren.socket.client.constants;

public class Urls {

    /**
     * App Constants for URL
     */
    public static final String IMAGE_PATH = "http://m.fleetapp.example/ambassadors/ambassadors-";
    /**
     * These fields are not final, so code can reassign them at runtime.
     * String.format(MENU_ITEM_URL, "a", "7") ends "link=a&id=7", with the arguments inserted
     * unencoded.
     */
    public static String HISTORY_ITEM_URL = "http://m.fleetapp.example/hybrid/link.php?link=%s&id=%s&queueID=%s";
    public static String MENU_ITEM_URL = "http://m.fleetapp.example/hybrid/link.php?link=%s&id=%s";
    public static String PAYTM_QR_URL = "https://m.fleetapp.example/paytm_dynamic/generate.php?queueid=%s&dimensions=%s";

    /**
     * App Constants for Pine Labs Plutus Device
     */
    public static String PINE_LABS_URL = "https://www.plutuscloudserviceuat.in:8201/API/CloudBasedIntegration/V1/UploadBilledTransaction";

    /**
     * App Constants for the Socket Server (request socket and file upload socket). Not final, so
     * they can be pointed at another server at runtime.
     */
    public static String SOCKET_HOST = "socket.fleetapp.example";
    public static int SOCKET_PORT = 9000;
    public static int FILE_SOCKET_PORT = 9001;

}
