/*
 * Unit tests for notification in ListenerHolder and LockedHolder: which listeners are told and
 * when, and which operations take the holder's lock.
 */
package jpip.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.Test;

public class HolderTest {
	@Test
	public void listenerHolderTellsAddedAndAttachedListenersUntilDestroyed() {
		ListenerHolder holder = new ListenerHolder() {
		};
		List<Object> told = new ArrayList<Object>();
		Listener added = source -> told.add(source);
		Listener attached = source -> told.add(source);
		Listener removed = source -> told.add("removed");
		holder.addListener(added);
		holder.attach(attached);
		holder.addListener(removed);
		holder.removeListener(removed);
		holder.notifyListeners();
		// Both the added and the attached listener are told with the holder as source, and the
		// removed one is not.
		assertEquals(Arrays.asList(holder, holder), told);
		holder.destroy();
		holder.notifyListeners();
		// After destroy, notifyListeners tells nobody, so the count stays at two.
		assertEquals(2, told.size());
	}

	@Test
	public void lockedHolderRegistersUnderItsLockAndTellsObservers() {
		List<Object> calls = new ArrayList<Object>();
		ReentrantLock lock = new ReentrantLock() {
			@Override
			public void lock() {
				calls.add("lock");
				super.lock();
			}
		};
		// getLock is overridden so that every lock() call is recorded in calls.
		LockedHolder<String, Integer> holder = new LockedHolder<String, Integer>(1) {
			@Override
			protected Lock getLock() {
				return lock;
			}
		};
		holder.addCallback(() -> calls.add("callback"));
		holder.addVisitor(item -> calls.add(item));
		assertFalse(lock.isLocked());
		holder.notifyObservers("changed");
		// Each registration takes the lock once; notifyObservers runs the callback, then the
		// visitor with the item, without taking the lock again.
		assertEquals(Arrays.asList("lock", "lock", "callback", "changed"), calls);
	}
}
