/*
 * Holds one metadata section as an ordered list of name-value attributes.
 */
package com.aurora.mscope.common.marshalling.metadata;

import com.aurora.mscope.common.util.NameValuePair;

import java.util.List;

public class MetadataSection {
	private final List<NameValuePair> attributes;

	MetadataSection(List<NameValuePair> attributes) {
		this.attributes = attributes;
	}

	public Iterable<NameValuePair> getAttributes() {
		return this.attributes;
	}

	/**
	 * Scans in list order, so with duplicate names the first pair wins. An absent name gives null,
	 * as does a pair whose value is null.
	 */
	public String getValue(String name) {
		for (NameValuePair attribute : this.attributes) {
			if (attribute.getName().equals(name)) {
				return attribute.getValue();
			}
		}
		return null;
	}
}
