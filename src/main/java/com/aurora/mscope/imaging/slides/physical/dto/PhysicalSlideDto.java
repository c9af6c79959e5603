/*
 * Serializable bag of named string properties for a slide. Setting a name again replaces its
 * value, and an unknown name reads as null.
 */
package com.aurora.mscope.imaging.slides.physical.dto;

import java.io.Serializable;
import java.util.HashMap;

public class PhysicalSlideDto implements Serializable {
	private static final long serialVersionUID = 1L;

	private final HashMap<String, String> properties = new HashMap<String, String>();

	public void setProperty(String name, String value) {
		this.properties.put(name, value);
	}

	public String getProperty(String name) {
		return this.properties.get(name);
	}
}
