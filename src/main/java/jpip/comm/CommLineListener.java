/*
 * Callbacks a DelegatingCommLine fires when a delegate attaches or when it detaches.
 */
package jpip.comm;

public interface CommLineListener {
	void onAttached(DelegatingCommLine commLine);

	void onDetached(DelegatingCommLine commLine);
}
