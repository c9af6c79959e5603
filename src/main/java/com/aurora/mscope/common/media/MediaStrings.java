/*
 * Null-safe emptiness test: null and "" count as empty, a blank " " does not.
 */
package com.aurora.mscope.common.media;

public class MediaStrings {
	public static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}
}
