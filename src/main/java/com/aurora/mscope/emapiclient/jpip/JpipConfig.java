/*
 * Holds one caching flag fixed at construction; FetchImage passes true to its CommLineProvider.
 */
package com.aurora.mscope.emapiclient.jpip;

public class JpipConfig {
	private final boolean cachingEnabled;

	public JpipConfig(boolean cachingEnabled) {
		this.cachingEnabled = cachingEnabled;
	}

	public boolean isCachingEnabled() {
		return this.cachingEnabled;
	}
}
