/*
 * The two HTTP methods that WebClient.RequestType can name.
 */
package in.cyvaza.communication;

public enum WebRequestType 
{
	GET,
	POST
}
