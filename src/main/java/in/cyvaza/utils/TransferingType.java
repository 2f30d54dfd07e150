/*
 * Direction of a transfer, which picks the upload or download icons.
 */
package in.cyvaza.utils;

public enum TransferingType {

	Upload,
	Download
}
