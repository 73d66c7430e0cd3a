package com.draleren.socket.client.viewmodels;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.draleren.socket.client.datamodels.ActiveTask;
import com.draleren.socket.client.datamodels.Ticket;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The current task and its tickets, set by the socket service. The values are static and are
 * applied on the main looper in call order; a value equal to the current one is dropped.
 */
public class AmbassadorViewModel extends ViewModel {

    private static MutableLiveData<ActiveTask> sActiveTask = new MutableLiveData<>();
    private static MutableLiveData<ArrayList<Ticket>> sTicketList = new MutableLiveData<>();

    public LiveData<ActiveTask> getActiveTask() {
        return sActiveTask;
    }

    public void setActiveTask(ActiveTask activeTask) {
        apply(sActiveTask, activeTask);
    }

    public LiveData<ArrayList<Ticket>> getTicketList() {
        return sTicketList;
    }

    /**
     * Observers add every item of the list, so pass an empty list rather than null.
     */
    public void setTicketList(ArrayList<Ticket> ticketList) {
        apply(sTicketList, ticketList);
    }

    private static <T> void apply(final MutableLiveData<T> liveData, final T value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!Objects.equals(liveData.getValue(), value)) {
                    liveData.setValue(value);
                }
            }
        });
    }
}
