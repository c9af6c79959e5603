/*
 * A ClientConfig with a session key fixed at construction, setters for host, port and path, and a
 * transport string.
 */
package com.aurora.mscope.emapiclient.jpip;

import jpip.comm.ClientConfig;

public class JpipTarget extends ClientConfig {
	private final String sessionKey;

	private String transport;

	public JpipTarget(ClientConfig config) {
		this(config, config.getProtocol() + "://" + config.getHost() + ":" + config.getPort() + config.getPath());
	}

	private JpipTarget(ClientConfig config, String sessionKey) {
		super(config.getProtocol(), config.getHost(), config.getPort(), config.getPath());
		this.sessionKey = sessionKey;
	}

	/**
	 * The copy takes this target's current host, port and path, which the setters may have moved
	 * away from those in the key. It keeps the original key and transport.
	 */
	public JpipTarget copy() {
		JpipTarget copy = new JpipTarget(this, this.sessionKey);
		copy.transport = this.transport;
		return copy;
	}

	public String getSessionKey() {
		return this.sessionKey;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setTransport(String transport) {
		this.transport = transport;
	}
}
