// Stand-in for the AdMob SDK (not available here): only the members the app calls.
package com.google.ads;

public interface Ad {
	void a();
}
