/*
 * Turns a Base64 string back into a Java-serialized object, accepting only classes that the filter
 * allows.
 */
package com.aurora.mscope.common.media;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.Base64;

public class MediaSerializer {
	public static Object deserialize(String text) throws IOException, ClassNotFoundException {
		byte[] bytes = Base64.getDecoder().decode(text);
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			// The filter is set before readObject; any class outside com.aurora.mscope packages,
			// java.lang or java.util fails with InvalidClassException.
			in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("com.aurora.mscope.**;java.lang.*;java.util.*;!*"));
			return in.readObject();
		}
	}
}
