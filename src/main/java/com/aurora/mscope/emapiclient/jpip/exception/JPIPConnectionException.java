/*
 * Checked base exception for JPIP connection failures, carrying only a message.
 */
package com.aurora.mscope.emapiclient.jpip.exception;

public class JPIPConnectionException extends Exception {
	public JPIPConnectionException(String message) {
		super(message);
	}
}
