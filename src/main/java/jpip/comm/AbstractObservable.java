/*
 * Base for observed values that notify in two stages. Every Callback is called first, with no
 * argument, and then every Visitor is given the changed item. Each list runs in registration
 * order.
 */
package jpip.comm;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractObservable<T, TB> {
	protected final TB value;

	private final List<Observable.Callback> callbacks = new ArrayList<Observable.Callback>();

	private final List<Observers.Visitor<? super T>> visitors = new ArrayList<Observers.Visitor<? super T>>();

	protected AbstractObservable(TB value) {
		this.value = value;
	}

	public void addCallback(Observable.Callback callback) {
		this.callbacks.add(callback);
	}

	public void addVisitor(Observers.Visitor<? super T> visitor) {
		this.visitors.add(visitor);
	}

	/**
	 * Both lists are plain ArrayLists, so registering from inside a notification throws
	 * ConcurrentModificationException. A callback or visitor registered twice is called twice.
	 */
	protected void notifyObservers(T item) {
		for (Observable.Callback callback : this.callbacks) {
			callback.changed();
		}
		for (Observers.Visitor<? super T> visitor : this.visitors) {
			visitor.visit(item);
		}
	}
}
