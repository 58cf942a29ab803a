/*
 * Callbacks fired by booking list Cancel and Book buttons.
 */
package com.norritia.app.employeeshuttleapp;

public interface ListViewActionListener {
	public void onCancel(String bookingSeq);
	public void onBookSingle(String routeSeq);
}
