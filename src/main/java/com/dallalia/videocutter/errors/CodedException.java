/*
 * Exception holding a ResultInfo code and message; the message also becomes the exception message,
 * and a cause can be chained.
 */
package com.dallalia.videocutter.errors;

public final class CodedException extends Exception {
	ResultInfo info;
	
    private CodedException(ResultInfo info) {
    	this(info, null);
    }
	public CodedException(int code, String message) {
		this(new ResultInfo(code, message));
	}
	/**
	 * Every constructor ends here, so info is set from construction on.
	 */
	private CodedException(ResultInfo info, Exception cause) {
		super(info.message, cause);
		this.info = info;
	}
	public CodedException(int code, String message, Exception cause) {
		this(new ResultInfo(code, message), cause);
	}
	
	public final ResultInfo getInfo() { return info; }
}
