package com.cymelia.courier.utils;

/**
 * Told when something it watches changes.
 */
public interface IObserver {

    public void callback();
}
