package com.draleren.socket.client.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Upload queue changes: the file service sets "update" after each file it sends, and the
 * dashboard recounts the queue and sets "inactive". The value is static and is applied on the main
 * looper in call order; a value equal to the current one is dropped.
 */
public class FileCountStatusViewModel extends ViewModel {

    private static MutableLiveData<String> sFileCountStatus = new MutableLiveData<>();

    public LiveData<String> getFileCountStatusData() {
        return sFileCountStatus;
    }

    public void setFileCountData(String status) {
        DataViewModel.apply(sFileCountStatus, status, false);
    }
}
