/*
 * Declares listener removal and teardown for observed objects, plus the no-argument Callback.
 */
package jpip.comm;

public interface Observable {
	void removeListener(Listener listener);

	void destroy();

	interface Callback {
		void changed();
	}
}
