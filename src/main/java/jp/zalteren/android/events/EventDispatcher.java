package jp.zalteren.android.events;

import java.util.ArrayList;

public class EventDispatcher
{
	private final ArrayList listeners = new ArrayList();
	
	/**
	 * Calls listeners in the order added, holding the list lock throughout, so adding a listener
	 * from inside onEvent waits on no other thread.
	 */
	protected void dispatch(Object event)
	{
		synchronized(listeners) {
			for (Object obj : listeners) {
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
