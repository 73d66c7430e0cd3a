package com.draleren.socket.client.viewmodels;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Objects;

/**
 * Server replies for the screens. The values are static, so every instance (from
 * ViewModelProviders or from new) and the socket service share them.
 * <p>
 * Each set is applied later on the main looper, in call order, so a reset made inside an observer
 * does not hide the value from observers registered after it. A value equal to the current one is
 * dropped, which ends the reset ("") chain of the observers.
 */
public class DataViewModel extends ViewModel {

    private static MutableLiveData<String> sData = new MutableLiveData<>();
    private static MutableLiveData<String> sErrorMsg = new MutableLiveData<>();
    private static MutableLiveData<Pair<String, String>> sNotification = new MutableLiveData<>();

    public LiveData<String> getData() {
        return sData;
    }

    /**
     * A reply line from the server (JSON with "rproc") or a socket error text.
     */
    public void setData(String data) {
        apply(sData, data, false);
    }

    public LiveData<String> getErrorMsg() {
        return sErrorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        apply(sErrorMsg, errorMsg, false);
    }

    public LiveData<Pair<String, String>> getNotification() {
        return sNotification;
    }

    /**
     * A push notification as (notification, notification_type). Nothing resets it, so every new
     * pair is delivered, even one with the same texts as the last.
     */
    public void setNotification(Pair<String, String> notification) {
        apply(sNotification, notification, true);
    }

    static <T> void apply(final MutableLiveData<T> liveData, final T value, final boolean byIdentity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                T current = liveData.getValue();
                if (byIdentity ? current != value : !Objects.equals(current, value)) {
                    liveData.setValue(value);
                }
            }
        });
    }
}
