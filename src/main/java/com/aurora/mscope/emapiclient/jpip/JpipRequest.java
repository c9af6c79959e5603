/*
 * Collects JPIP request fields in insertion order, as the chained set calls in FetchImage show,
 * and hands them out as parameter maps.
 */
package com.aurora.mscope.emapiclient.jpip;

import jpip.comm.RequestSource;

import java.util.LinkedHashMap;
import java.util.Map;

public class JpipRequest implements RequestSource {
	private final Map<String, String> fields = new LinkedHashMap<String, String>();

	/**
	 * Setting a field again replaces its value but keeps its first position, as LinkedHashMap does
	 * on re-insertion.
	 */
	public JpipRequest set(String field, String value) {
		this.fields.put(field, value);
		return this;
	}

	/**
	 * Returns a fresh copy on each call, so CommLine and SharedCommLine can add cid or other
	 * entries without changing this request.
	 */
	public Map<String, String> getParameters() {
		return new LinkedHashMap<String, String>(this.fields);
	}

	@Override
	public String toString() {
		return this.fields.toString();
	}
}
