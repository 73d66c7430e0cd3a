/*
 * Lookup contract: an implementor returns the T matching an id string.
 */
package com.draleren.socket.client.customclass;

public interface Searchable<T> {
     T search(String id);
}
