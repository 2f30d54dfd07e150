/*
 * Marks whether a ComEventArgs result came from the local cache or the web.
 */
package in.cyvaza.communication;

public enum DataFrom {
	local,
	web
}
