/*
 * Identifies which message box button the user clicked.
 */
package in.cyvaza.utils;

public enum DialogResult {
	OK, Cancel, Yes, No
}
