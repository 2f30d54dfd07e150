package in.cyvaza.communication;

import java.util.ArrayList;

/**
 * This is base class of the all the service request.
 */
public abstract class ComReqBase
{

	/**
	 * When true, ComClient loads the local database copy and delivers it before the web call.
	 */
	public boolean NeedLocalData = true;
	/**
	 * Get the name of the method through which
	 * WebService will be called.
	 * 
	 * @return - Method Name eg."GetPersons".
	 */
	public abstract String GetMethodName();

	/**
	 * Implement this method to fill the
	 * parameters specific to the implement class.
	 */
	public abstract ArrayList<ComParam> GetParams();

	/**
	 * Implement this method to return the
	 * response type specific to implement class
	 */
	public abstract ComRespBase GetRespType();
}
