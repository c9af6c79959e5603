/*
 * Contract for objects that accept a listener of any type through attach.
 */
package com.aurora.mscope.common;

public interface Attachable {
	void attach(Object listener);
}
