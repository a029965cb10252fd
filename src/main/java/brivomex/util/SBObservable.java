package brivomex.util;

import java.util.Observable;

/**
 * An Observable whose notifyObservers always reaches the observers.
 */
public class SBObservable extends Observable {

	@Override
	public void notifyObservers(Object arg) {
		// Observable.notifyObservers does nothing unless setChanged was called since the last
		// notification, and it clears the flag afterwards.
		setChanged();
		super.notifyObservers(arg);
	}
}
