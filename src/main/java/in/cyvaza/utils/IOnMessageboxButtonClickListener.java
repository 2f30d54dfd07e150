package in.cyvaza.utils;

/**
 * This interface defines a listener for message box button clicks.
 * Right now it contains only one member; onButtonClick, which would be called 
 * when the user will click on any of the buttons OK, Yes, No or Cancel
 */
public interface IOnMessageboxButtonClickListener {
	/**
	 * Method to call when the user will click on any of the buttons OK, Yes, No or Cancel.
	 * @param result A <code>DialogResult</code> parameter to identify the button that the user has clicked
	 * @see DialogResult
	 */
	void onButtonClick(DialogResult result);
}
