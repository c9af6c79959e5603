/*
 * Checked exception with a message and cause; MetadataDocument.getSection declares it for failed
 * metadata reads.
 */
package com.aurora.mscope.common.marshalling;

public class MScopeMarshallingFormatException extends Exception {
	public MScopeMarshallingFormatException(String message, Throwable cause) {
		super(message, cause);
	}
}
