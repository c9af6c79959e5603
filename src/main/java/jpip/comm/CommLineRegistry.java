/*
 * Tracks registered line owners so that shutdownAll can shut all of them down, and drops an owner
 * once its line reports detachment.
 */
package jpip.comm;

import java.util.LinkedList;
import java.util.List;

class CommLineRegistry implements CommLineListener {
	private final List<CommLineOwner> commLines = new LinkedList<CommLineOwner>();

	/**
	 * Static, so every registry instance shares this one monitor.
	 */
	private static final Object lock = new Object();

	void register(CommLineOwner line) {
		synchronized (lock) {
			this.commLines.add(line);
		}
		line.getCommLine().addListener(this);
	}

	public void shutdownAll() {
		CommLineOwner[] lines;
		synchronized (lock) {
			lines = new CommLineOwner[this.commLines.size()];
			this.commLines.toArray(lines);
		}
		// Iterates a snapshot, so detach callbacks that call unregister do not change the list
		// being walked.
		for (CommLineOwner owner : lines) {
			owner.shutdown();
		}
		synchronized (lock) {
			this.commLines.clear();
		}
	}

	public void unregister(CommLineOwner commLine) {
		synchronized (lock) {
			this.commLines.remove(commLine);
		}
	}

	@Override
	public void onAttached(DelegatingCommLine commLine) {
	}

	@Override
	public void onDetached(DelegatingCommLine commLine) {
		unregister(commLine);
	}
}
