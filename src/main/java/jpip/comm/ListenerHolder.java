/*
 * Base for observables that keep a listener set and fire it with themselves as the source.
 */
package jpip.comm;

import com.aurora.mscope.common.Attachable;

public abstract class ListenerHolder
		implements Observable, Attachable {
	private final ListenerSet<Observable> listeners = new ListenerSet<>();

	@Override
	public void destroy() {
		this.listeners.destroy();
	}

	public void addListener(Listener listener) {
		this.listeners.add(listener);
	}

	@Override
	public void removeListener(Listener listener) {
		this.listeners.remove(listener);
	}

	protected void notifyListeners() {
		this.listeners.fire(this);
	}

	@Override
	public void attach(Object listener) {
		// The object must be a Listener, or the cast throws ClassCastException.
		addListener((Listener) listener);
	}
}
