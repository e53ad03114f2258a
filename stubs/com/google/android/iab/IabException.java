package com.google.android.iab;

/**
 * Stand-in for the billing helper's exception.
 */
public class IabException extends Exception {
	public IabException(String message) {
		super(message);
	}
}
