package Controls.com.magicsoftware.support;

import java.util.Observable;

/** Tells a window's observers that its form has been placed. */
public class WindowObservable extends Observable {
	public void notifyReady() {
		setChanged();
		notifyObservers();
	}
}
