package com.draleren.socket.client.listeners;

/**
 * Marks a screen that sends requests through AmbassadorApp.bindService. It declares no methods:
 * replies reach the screen through DataViewModel.
 */
public interface ServerRunningListener {
}
