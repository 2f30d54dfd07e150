package in.cyvaza.communication;

import java.io.Serializable;

/**
 * Base class for all responses from any the
 * service.
 */
public class ComRespBase implements Serializable
{
	/**
	 * Always returns null; parsing goes through JSonSerializer instead.
	 */
	public static ComRespBase Parse(
			String response)
	{
		return null;
	}
}
