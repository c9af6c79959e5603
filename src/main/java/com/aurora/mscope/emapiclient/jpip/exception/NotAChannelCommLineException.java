/*
 * Connection error with a fixed message, for a comm line that is not a channel.
 */
package com.aurora.mscope.emapiclient.jpip.exception;

public class NotAChannelCommLineException extends JPIPConnectionException {
	public NotAChannelCommLineException() {
		super("Comm line is not a channel");
	}
}
