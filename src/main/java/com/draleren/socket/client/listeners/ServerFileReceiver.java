package com.draleren.socket.client.listeners;

/**
 * Marks a screen that starts file uploads through AmbassadorApp.bindFileService. It declares no
 * methods: upload progress reaches the screen through FileCountStatusViewModel.
 */
public interface ServerFileReceiver {
}
