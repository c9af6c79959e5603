/*
 * Keeps listeners and tells each of them about a change on fire. Because the set is a
 * CopyOnWriteArraySet, a listener added twice is called once, calls follow insertion order, and
 * adding or removing during fire leaves that round unchanged.
 */
package jpip.comm;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ListenerSet<T extends Observable> {
	private final Set<Listener> listeners = new CopyOnWriteArraySet<Listener>();

	public void add(Listener listener) {
		this.listeners.add(listener);
	}

	public void remove(Listener listener) {
		this.listeners.remove(listener);
	}

	public void fire(T source) {
		for (Listener listener : this.listeners) {
			listener.changed(source);
		}
	}

	public void destroy() {
		this.listeners.clear();
	}
}
