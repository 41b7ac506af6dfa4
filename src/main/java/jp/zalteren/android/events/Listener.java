/*
 * Receives each event object that EventDispatcher passes to its listeners.
 */
package jp.zalteren.android.events;

import java.util.EventListener;

public interface Listener
extends EventListener
{
	void onEvent(Object event);

}
