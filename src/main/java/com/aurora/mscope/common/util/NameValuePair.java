/*
 * Immutable pairing of a name with a value; the constructor checks neither for null.
 */
package com.aurora.mscope.common.util;

public class NameValuePair {
	private final String name;

	private final String value;

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return this.name;
	}

	public String getValue() {
		return this.value;
	}
}
