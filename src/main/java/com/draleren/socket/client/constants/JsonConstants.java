/*
 * Holds JSON key names, including two fields read from a payment device's response.
 */
package com.draleren.socket.client.constants;

public class JsonConstants {

    public static final String R_PROC = "rproc";
    /**
     * Pairs with AppConstants.RECORD0 ("record0").
     */
    public static final String RECORD_1 = "record1";

    /**
     * App Constants for Pine Labs Plutus Device
     */
    public static final String PLUTUS_RESPONSE_MSG = "ResponseMessage";
    public static final String PLUTUS_TRANSACTION_ID = "PlutusTransactionReferenceID";

}
