package jp.zalteren.android.events;

import java.util.ArrayList;

public class EventDispatcher
{
	private final ArrayList listeners = new ArrayList();
	
	/**
	 * Calls listeners in the order added, over a copy of the list taken under its lock, so a
	 * listener added from inside onEvent is called from the next event on.
	 */
	protected void dispatch(Object event)
	{
		synchronized(listeners) {
			for (Object obj : listeners.toArray()) {
				Listener listener = (Listener)obj;
				listener.onEvent(event);
			}
		}
	}

	public void addListener(Listener listener)
	{
		synchronized(listeners) {
			listeners.add(listener);
		}
	}
}
