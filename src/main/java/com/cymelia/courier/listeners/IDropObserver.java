/*
 * Callback receiving a row id and position when something is dropped.
 */
package com.cymelia.courier.listeners;

public interface IDropObserver {
	public void onDrop(int rowId, int position);
}
