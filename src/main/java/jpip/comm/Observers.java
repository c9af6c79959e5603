/*
 * Groups the Visitor callback that AbstractObservable hands each notified item to.
 */
package jpip.comm;

public interface Observers {
	interface Visitor<T> {
		void visit(T item);
	}
}
