package com.aurora.mscope.emapiclient.jpip.exception;

import com.aurora.mscope.emapiclient.jpip.JpipTarget;

/**
 * Connection error naming the target's protocol, e.g. "Protocol not supported: ftp" for an ftp
 * target.
 */
public class ProtocolNotSupportedException extends JPIPConnectionException {
	public ProtocolNotSupportedException(JpipTarget target) {
		super("Protocol not supported: " + target.getProtocol());
	}
}
