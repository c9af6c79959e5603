/*
 * Holds the protocol, host, port and path of a server. The protocol is final, while host, port and
 * path are protected and non-final so that JpipTarget's setters can change them.
 */
package jpip.comm;

public class ClientConfig {
	protected final String protocol;

	protected String host;

	protected int port;

	protected String path;

	public ClientConfig(String protocol, String host, int port, String path) {
		this.protocol = protocol;
		this.host = host;
		this.port = port;
		this.path = path;
	}

	public String getProtocol() {
		return this.protocol;
	}

	public String getHost() {
		return this.host;
	}

	public int getPort() {
		return this.port;
	}

	public String getPath() {
		return this.path;
	}
}
