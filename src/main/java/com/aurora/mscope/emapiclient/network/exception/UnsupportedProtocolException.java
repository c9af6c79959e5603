/*
 * Thrown by ConnectionManager.openConnection for any protocol outside http, https and jpip; the
 * message names it.
 */
package com.aurora.mscope.emapiclient.network.exception;

public class UnsupportedProtocolException extends Exception {
	public UnsupportedProtocolException(String protocol) {
		super("Unsupported protocol: " + protocol);
	}
}
