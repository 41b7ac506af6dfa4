// Stand-in for the imobile ad SDK (not available here): the request listener.
package jp.co.imobile.android;

public interface c {
	/** An ad arrived. */
	void a(a ad, AdView view);

	/** No ad. */
	void b(a ad, AdView view);
}
