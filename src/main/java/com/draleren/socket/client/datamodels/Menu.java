/*
 * Declares no fields or methods, so instances carry no state.
 */
package com.draleren.socket.client.datamodels;

public class Menu {
}
