/*
 * Which set of buttons a message box offers.
 */
package in.cyvaza.utils;

public enum MessageboxType {
	OK, OKCancel, YesNo, YesNoCancel
}
