/*
 * Checks that EventDispatcher sends each dispatched event to every listener in the order the
 * listeners were added. A listener added while a dispatch is running only starts receiving events
 * with the next dispatch.
 */
package jp.zalteren.android.events;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Each listener gets each event, in the order added. */
public class EventDispatcherTest {
	@Test
	public void callsEachListenerInOrder() {
		final List<String> calls = new ArrayList<String>();
		EventDispatcher dispatcher = new EventDispatcher();
		for (final String name : new String[] { "first", "second" }) {
			dispatcher.addListener(new Listener() {
				public void onEvent(Object event) {
					calls.add(name + ":" + event);
				}
			});
		}
		dispatcher.dispatch("a");
		dispatcher.dispatch("b");
		// Events form the outer loop, so both listeners receive "a" before either receives "b".
		assertEquals(Arrays.asList("first:a", "second:a", "first:b", "second:b"), calls);
	}

	@Test
	public void listenerAddedDuringDispatchGetsTheNextEvent() {
		final List<String> calls = new ArrayList<String>();
		final EventDispatcher dispatcher = new EventDispatcher();
		final Listener late = new Listener() {
			public void onEvent(Object event) {
				calls.add("late:" + event);
			}
		};
		dispatcher.addListener(new Listener() {
			public void onEvent(Object event) {
				// calls is empty only while the first listener handles "a", so late is added once;
				// without this check it would be added again on "b".
				if (calls.isEmpty()) {
					dispatcher.addListener(late);
				}
				calls.add("first:" + event);
			}
		});
		dispatcher.dispatch("a");
		dispatcher.dispatch("b");
		// There is no "late:a" because late joined during the dispatch of "a"; "late:b" comes
		// after "first:b" because late was added second.
		assertEquals(Arrays.asList("first:a", "first:b", "late:b"), calls);
	}
}
