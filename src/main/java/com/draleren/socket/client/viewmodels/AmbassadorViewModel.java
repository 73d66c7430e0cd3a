package com.draleren.socket.client.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.draleren.socket.client.datamodels.ActiveTask;
import com.draleren.socket.client.datamodels.Ticket;

import java.util.ArrayList;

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
        DataViewModel.apply(sActiveTask, activeTask, false);
    }

    public LiveData<ArrayList<Ticket>> getTicketList() {
        return sTicketList;
    }

    /**
     * Observers add every item of the list, so pass an empty list rather than null.
     */
    public void setTicketList(ArrayList<Ticket> ticketList) {
        DataViewModel.apply(sTicketList, ticketList, false);
    }
}
