/*
 * Checked exception with an optional detail message and no other state.
 */
package com.dallalia.videocutter.errors;

public final class CutterException extends Exception {
	public CutterException() {
		super();
	}

	public CutterException(String detailMessage) {
		super(detailMessage);
	}
}
