/*
 * Builds one DelegatingCommLine from the client config on first demand and caches it. The provider
 * listens to its own line, so a close or shutdown clears the cache and the next getCommLine builds
 * a fresh line.
 */
package jpip.comm;

import com.aurora.mscope.emapiclient.jpip.JpipConfig;
import com.aurora.mscope.emapiclient.jpip.JpipTarget;
import com.aurora.mscope.emapiclient.jpip.exception.ProtocolNotSupportedException;

public final class CommLineProvider implements CommLineListener {
	private final SessionManager manager;

	private final JpipConfig config;

	private final ClientConfig clientConfig;

	private ResponseHandlerFactory factory;

	private DelegatingCommLine commLine = null;

	public CommLineProvider(SessionManager manager, ClientConfig clientConfig, JpipConfig config) {
		this.manager = manager;
		this.config = config;
		this.clientConfig = clientConfig;
	}

	/**
	 * Call this before the first getCommLine, because the line's constructor asserts a non-null
	 * factory.
	 */
	public void setFactory(ResponseHandlerFactory factory) {
		this.factory = factory;
	}

	public DelegatingCommLine getCommLine() throws ProtocolNotSupportedException {
		if (this.commLine == null) {
			this.commLine = new DelegatingCommLine(this.manager, new JpipTarget(this.clientConfig), this.config, this.factory);
			this.commLine.addListener(this);
		}
		return this.commLine;
	}

	public void close(boolean force) {
		if (this.commLine != null) {
			this.commLine.close(force);
			// Checked again because close notifies detach, and onDetached may already have cleared
			// the field.
			if (this.commLine != null) {
				this.commLine.removeListener(this);
				this.commLine = null;
			}
		}
	}

	@Override
	public void onAttached(DelegatingCommLine commLine) {
	}

	@Override
	public void onDetached(DelegatingCommLine commLine) {
		if (commLine == this.commLine) {
			commLine.removeListener(this);
			this.commLine = null;
		} else {
			// Only the provider's current line is expected here.
			throw new RuntimeException("Unknown commLine");
		}
	}
}
