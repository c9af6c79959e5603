/*
 * Read-only view of a slide's named string properties, answered by PhysicalSlideAdapter.
 */
package com.aurora.mscope.imaging.slides.physical;

public interface PhysicalSlide {
	String getProperty(String name);
}
