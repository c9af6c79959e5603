/*
 * Gives each client context one RequestTracker, where StatelessRequestTask records the requests it
 * executes.
 */
package jpip.comm;

public class ClientContext {
	private final RequestTracker requestTracker = new RequestTracker();

	public RequestTracker getRequestTracker() {
		return this.requestTracker;
	}
}
