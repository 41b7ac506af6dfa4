// Stand-in for the imobile ad SDK (not available here): the ad handed to a listener.
package jp.co.imobile.android;

public class a {
}
