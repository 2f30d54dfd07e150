/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package in.cyvaza.showcaseview.util;

public class NoSuchPropertyException extends RuntimeException {
	public NoSuchPropertyException(String string) {
		super(string);
	}
}
