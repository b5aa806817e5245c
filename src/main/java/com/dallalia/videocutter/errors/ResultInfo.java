/*
 * An immutable pair of a numeric result code and its message.
 */
package com.dallalia.videocutter.errors;

public final class ResultInfo {
	public final int code;
	public final String message;

	public ResultInfo(int code, String message) {
		this.code = code;
		this.message = message;
	}
}
