/*
 * Carries the error text handed to a listener's ErrorOccured event.
 */
package in.cyvaza.smartnetwork;

public class ErrorOccuredEventArgs {
	public String m_strError;

	public ErrorOccuredEventArgs(String strError) {
		m_strError = strError;
	}
}
