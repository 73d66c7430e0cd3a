package com.draleren.socket.client.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Socket connection status, status line text and location status. The values are static, so
 * every instance, the application and the services share them.
 * <p>
 * Each set is applied later on the main looper, in call order, so a reset made inside an observer
 * does not hide the value from observers registered after it. A value equal to the current one is
 * dropped, which ends the reset ("") chain of the observers.
 */
public class ConnectionStatusViewModel extends ViewModel {

    private static MutableLiveData<String> sConnectionStatus = new MutableLiveData<>();
    private static MutableLiveData<String> sStatusText = new MutableLiveData<>();
    private static MutableLiveData<String> sLocationStatus = new MutableLiveData<>();

    public LiveData<String> getConnectionStatus() {
        return sConnectionStatus;
    }

    public void setConnectionStatus(String status) {
        DataViewModel.apply(sConnectionStatus, status, false);
    }

    public LiveData<String> getStatusText() {
        return sStatusText;
    }

    public void setStatusText(String text) {
        DataViewModel.apply(sStatusText, text, false);
    }

    public LiveData<String> getLocationStatus() {
        return sLocationStatus;
    }

    public void setLocationStatus(String status) {
        DataViewModel.apply(sLocationStatus, status, false);
    }
}
