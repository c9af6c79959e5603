/*
 * Observable base that registers callbacks and visitors under a subclass lock and unlocks in
 * finally, even on a throw; getLock must return the same Lock on each call, since lock and unlock
 * fetch it separately.
 */
package jpip.comm;

import java.util.concurrent.locks.Lock;

public abstract class LockedHolder<T, TB>
		extends AbstractObservable<T, TB> {
	protected abstract Lock getLock();

	protected LockedHolder(TB value) {
		super(value);
	}

	@Override
	public void addCallback(Observable.Callback callback) {
		getLock().lock();
		try {
			super.addCallback(callback);
		} finally {
			getLock().unlock();
		}
	}

	@Override
	public void addVisitor(Observers.Visitor<? super T> visitor) {
		getLock().lock();
		try {
			super.addVisitor(visitor);
		} finally {
			getLock().unlock();
		}
	}
}
