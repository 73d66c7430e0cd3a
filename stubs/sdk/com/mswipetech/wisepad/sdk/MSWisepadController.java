/*
 * Stand-in for the card-reader SDK, written for this project: only the members the app calls.
 * It talks to no gateway: merchant sessions and the sale history live in memory (static, for the
 * life of the process).
 */
package com.mswipetech.wisepad.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mswipetech.sdk.network.MSGatewayConnectionListener;
import com.mswipetech.wisepad.sdk.data.CardHistoryDetailsResponseData;
import com.mswipetech.wisepad.sdk.data.CardSaleResponseData;
import com.mswipetech.wisepad.sdk.data.LoginResponseData;
import com.mswipetech.wisepad.sdk.data.MSDataStore;
import com.mswipetech.wisepad.sdk.listeners.MSWisepadControllerResponseListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Gateway side of the card reader: merchant login, card sale and card history. Every reply is
 * posted to the main looper, never delivered inside the call.
 */
public class MSWisepadController {

    /**
     * The app stores the ordinal, so the order of the constants is part of its saved settings.
     */
    public enum GATEWAY_ENVIRONMENT {
        PRODUCTION, LABS
    }

    public enum NETWORK_SOURCE {
        WIFI, SIM
    }

    /**
     * The one card the stand-in reader presents (see MSWisepadDeviceController).
     */
    private static final String CARD_LAST_4_DIGITS = "4242";
    private static final String CARD_TYPE = "VISA";
    private static final String CARD_HOLDER_NAME = "CARD HOLDER";

    private static MSWisepadController sSharedController;
    /**
     * Session token to {merchant id, reference id}.
     */
    private static final Map<String, String[]> sSessions = new HashMap<>();
    private static final ArrayList<Hashtable<String, String>> sSales = new ArrayList<>();
    private static final Random sRandom = new Random();
    private static int sStanNo = 0;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private MSWisepadController() {
    }

    public static synchronized MSWisepadController getSharedMSWisepadController(Context context,
            GATEWAY_ENVIRONMENT gatewayEnvironment, NETWORK_SOURCE networkSource,
            MSGatewayConnectionListener gatewayConnectionListener) {
        if (sSharedController == null) {
            sSharedController = new MSWisepadController();
        }
        return sSharedController;
    }

    /**
     * Any non-empty id and password log in and open a session (token and reference id).
     */
    public void authenticateMerchant(String id, String password, MSWisepadControllerResponseListener listener) {
        LoginResponseData data = new LoginResponseData();
        if (isEmpty(id) || isEmpty(password)) {
            fail(data, "LOGIN01", "Invalid merchant id or password.");
        } else {
            String token = randomText("0123456789abcdef", 32);
            String referenceId = randomText("0123456789", 10);
            synchronized (MSWisepadController.class) {
                sSessions.put(token, new String[]{id, referenceId});
            }
            data.setResponseStatus(true);
            data.setSessionTokeniser(token);
            data.setReferenceId(referenceId);
        }
        post(listener, data);
    }

    /**
     * The sales of the session's merchant as the history XML, oldest first; an empty result for a
     * session that is not this merchant's.
     */
    public void getCardHistory(String mswipeId, String sessionTokeniser, MSWisepadControllerResponseListener listener) {
        CardHistoryDetailsResponseData data = new CardHistoryDetailsResponseData();
        StringBuilder xml = new StringBuilder("<Response><ResultElement>");
        synchronized (MSWisepadController.class) {
            String[] session = sSessions.get(sessionTokeniser);
            if (session == null || !session[0].equals(mswipeId)) {
                fail(data, "HIST01", "Session expired, please log in again.");
            } else {
                data.setResponseStatus(true);
                for (Hashtable<String, String> sale : getRecordedSales(mswipeId)) {
                    xml.append("<data>");
                    for (String tag : new String[]{"TrxDate", "CardLastFourDigits", "TrxAmount", "TrxType",
                            "TrxNotes", "MerchantInvoice", "StanNo", "VoucherNo", "AuthNo", "RRNo",
                            "TrxStatus", "TerminalMessage"}) {
                        xml.append('<').append(tag).append('>').append(escape(sale.get(tag)))
                                .append("</").append(tag).append('>');
                    }
                    xml.append("</data>");
                }
            }
        }
        data.setCardHistoryResultData(xml.append("</ResultElement></Response>").toString());
        post(listener, data);
    }

    /**
     * Approves a sale of a positive amount made with a live session and its reference id, with a
     * new authorisation code, and adds it to the history. Only the parameters the history shows
     * are read.
     */
    public void processCardSaleOnline(String referenceId, String sessionTokeniser, String amount,
            String cashBackAmount, String mobile, String invoiceNo, String email, String notes,
            boolean flag1, boolean flag2, String extra, int value1, int value2,
            String extra1, String extra2, String extra3, String extra4, String extra5,
            String extra6, String extra7, String extra8, String extra9, String extra10,
            MSWisepadControllerResponseListener listener) {
        CardSaleResponseData data = new CardSaleResponseData();
        double value;
        try {
            value = Double.parseDouble(amount);
        } catch (Exception e) {
            value = 0;
        }
        synchronized (MSWisepadController.class) {
            String[] session = sSessions.get(sessionTokeniser);
            if (session == null || !session[1].equals(referenceId)) {
                fail(data, "SALE01", "Session expired, please log in again.");
            } else if (value <= 0) {
                fail(data, "SALE02", "Invalid amount.");
            } else {
                String authCode = randomText("ABCDEFGHJKLMNPQRSTUVWXYZ0123456789", 6);
                sStanNo++;
                Hashtable<String, String> sale = new Hashtable<>();
                sale.put("MerchantId", session[0]);
                sale.put("Mobile", mobile != null ? mobile : "");
                sale.put("TrxDate", new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH).format(new Date()));
                sale.put("CardLastFourDigits", CARD_LAST_4_DIGITS);
                sale.put("TrxAmount", String.format(Locale.US, "%.2f", value));
                sale.put("TrxType", CARD_TYPE);
                sale.put("TrxNotes", notes != null ? notes : "");
                sale.put("MerchantInvoice", invoiceNo != null ? invoiceNo : "");
                sale.put("StanNo", String.valueOf(sStanNo));
                sale.put("VoucherNo", String.valueOf(sStanNo));
                sale.put("AuthNo", authCode);
                sale.put("RRNo", randomText("0123456789", 12));
                sale.put("TrxStatus", "Approved");
                sale.put("TerminalMessage", "APPROVED");
                sSales.add(sale);
                data.setResponseStatus(true);
                data.setCardHolderName(CARD_HOLDER_NAME);
                data.setAuthCode(authCode);
            }
        }
        post(listener, data);
    }

    /**
     * Stand-in only, not an SDK member: the approved sales of one merchant, oldest first, keyed by
     * the history XML tags plus "MerchantId" and "Mobile". The Ezetap stand-in reads the same
     * device's sales through it.
     */
    public static synchronized ArrayList<Hashtable<String, String>> getRecordedSales(String merchantId) {
        ArrayList<Hashtable<String, String>> sales = new ArrayList<>();
        for (Hashtable<String, String> sale : sSales) {
            if (sale.get("MerchantId").equals(merchantId)) {
                sales.add(new Hashtable<>(sale));
            }
        }
        return sales;
    }

    private void post(final MSWisepadControllerResponseListener listener, final MSDataStore data) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onReponseData(data);
                }
            }
        });
    }

    private static void fail(MSDataStore data, String errorCode, String reason) {
        data.setResponseStatus(false);
        data.setErrorCode(errorCode);
        data.setErrorNo(errorCode.substring(errorCode.length() - 2));
        data.setResponseFailureReason(reason);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static synchronized String randomText(String alphabet, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(alphabet.charAt(sRandom.nextInt(alphabet.length())));
        }
        return text.toString();
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
