package in.cyvaza.communication;

/**
 * Used for communicating between web client
 * and the application.Only responses will be sent back.
 */
public class ComEventArgs
{
	/**
	 * Any Error during communication.
	 */
	public final Exception ErrorIfAny;

	/**
	 * If ErrorIfAny is null,then this field
	 * will be set to the response.
	 */
	public final ComRespBase Resp;

	/**
	 * Request on which this response depends.
	 */
	public final ComReqBase Req;
	/**
	 * Tells listeners whether the payload came from the local database or the web.
	 */
	public DataFrom dataFrom;
	/**
	 * Error set means Resp is null. Otherwise Resp holds the parsed response.
	 */
	public ComEventArgs(Exception errorIfAny,
			ComRespBase resp, ComReqBase req ,DataFrom dataFrom)
	{
		this.ErrorIfAny = errorIfAny;
		this.Resp = resp;
		this.Req = req;
		this.dataFrom = dataFrom;
	}
}
