// Stand-in for the nend ad SDK (not available here): the view's listener.
package net.nend.android;

public interface m {
	/** An ad arrived. */
	void a(NendAdView view);

	/** No ad. */
	void b(NendAdView view);

	/** The ad was clicked. */
	void c(NendAdView view);
}
