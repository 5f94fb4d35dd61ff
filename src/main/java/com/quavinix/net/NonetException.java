/*
 * Checked exception thrown by HttpConnet's entry methods when NetWork.getAPNType returns -1.
 */
package com.quavinix.net;

@SuppressWarnings("serial")
public final class NonetException extends Exception {

	public NonetException() {
		super();
	}

	public NonetException(String detailMessage) {
		super(detailMessage);
	}

}
