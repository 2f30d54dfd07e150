package in.cyvaza.communication;

/**
 * Defines basic request parameter of any InfomateRequest.
 */
public class ComParam
{
	/**
	 * Parameter Name.
	 */
	public final String Key;
	/**
	 * Parameter Value.
	 */
	public final String Value;

	/**
	 * Both values are kept exactly as passed, nulls included.
	 */
	public ComParam(String strKey,String strValue)
	{
		this.Key = strKey;
		this.Value = strValue;
	}
}
