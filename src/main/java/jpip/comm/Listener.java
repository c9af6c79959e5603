/*
 * Callback that ListenerSet.fire invokes with the Observable that changed.
 */
package jpip.comm;

public interface Listener {
	void changed(Observable source);
}
