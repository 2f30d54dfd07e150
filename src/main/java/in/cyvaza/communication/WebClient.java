/*
 * Sends a request object to the server at GlobalValues.SERVER_URI and returns the response body as
 * a string. GetResponse chooses between GET and POST using RequestType, which is final and set to
 * POST, so the POST path is always the one taken. The POST path asks the request for its method
 * name and parameter list, adds a device type, form-encodes all of it and sends it. A separate
 * static helper runs a shell command and collects its standard output.
 */
package in.cyvaza.communication;

import in.cyvaza.contraa.GlobalValues;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class WebClient
{
	/**
	 * Final and fixed to POST, so the GET branch in GetResponse never runs for any instance.
	 */
	public final WebRequestType RequestType  = WebRequestType.POST;
	
	public String GetResponse(ComReqBase request) throws Exception
	{
		try
		{
			if(RequestType == WebRequestType.GET)
			{
				// The GET path takes no request argument, so it sends neither a method name nor
				// parameters.
				return GetHttpGETResponseString() ;
			}
			else
				return GetHttpPOSTResponseString(request) ;
		}
		catch(Exception ex)
		{
			throw ex ;
		}
	}
	
	private String GetHttpGETResponseString() throws Exception
	{
		try 
	    {
	        // A new client is built for each call, and no timeouts are set on it.
	        HttpClient httpclient = new DefaultHttpClient();
	        HttpResponse response = httpclient.execute(new HttpGet(GlobalValues.SERVER_URI));
	        String strResponse = EntityUtils.toString(response.getEntity());
	        return strResponse;
	    }
	    catch(ClientProtocolException e)
	    {
	    	throw e ;
	    }
	    catch(IOException e)
	    {
	    	throw e ;
	    }
	}
	
	/**
	 * Runs cmd directly, or through "su -c" when sudo is true, and returns everything the process
	 * wrote to standard output. Standard error is not read. Any exception is printed and turned
	 * into an empty string, so callers cannot tell a failure from a command that printed nothing.
	 */
	public static String executeCmd(String cmd, boolean sudo){
		try {

		     Process p;
		     if(!sudo)
		         p = Runtime.getRuntime().exec(cmd);
		     else
		     {
		      p= Runtime.getRuntime().exec(new String[]{"su","-c",cmd});
		     }
		     BufferedReader stdInput = new BufferedReader(new 
		          InputStreamReader(p.getInputStream()));

		     String s = "";
		     String output="";
		     // reading output.
		        while ((s = stdInput.readLine()) != null) 
		     {
		      	// Adds "\n" after each line, so output with two lines "a" and "b" becomes
		      	// "a\nb\n".
		      	output+= s+"\n";
		     }

		     // Called only after standard output reaches end of stream.
		     p.destroy();
		     return output;
		} catch (Exception e) {
		     e.printStackTrace();
		}
		return "" ;
		}
	
	private String GetHttpPOSTResponseString(ComReqBase request) throws Exception
	{
	    HttpParams httpParam = new BasicHttpParams();
	    
	    httpParam.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1) ;
	    HttpProtocolParams.setVersion(httpParam, HttpVersion.HTTP_1_1);
	    // Turns off Nagle's algorithm on the socket, so small request packets are sent without
	    // delay.
	    HttpConnectionParams.setTcpNoDelay(httpParam, true);
	    
	    HttpClient client = new DefaultHttpClient(httpParam);
	    HttpPost post = new HttpPost(GlobalValues.SERVER_URI);
	    try 
	    {
	    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	    	
	    	// The method name goes first so the server sees it before the request's own fields.
	    	nameValuePairs.add(new BasicNameValuePair("method_name", request.GetMethodName())) ;

	    	ArrayList<ComParam> params = request.GetParams();
	    	
	    	// Appended to the list that GetParams returned, so every POST also carries
	    	// device_type=android, after the request's own fields.
	    	params.add(new ComParam("device_type","android")) ;
	    	
	    	if(params != null)
	    	{
	    		for(ComParam param : params)
			    {
	    			nameValuePairs.add(new BasicNameValuePair(param.Key, param.Value)) ;
				}
	    		
	    		// Encodes the fields as UTF-8 form data; for example, method_name=VerifyUser
	    		// followed by email, password, status and device_type.
	    		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
		        post.setEntity(entity);
	    	}
	    	
	        HttpResponse response = client.execute(post);
	        // Reads the whole body as a string and does not check the HTTP status code.
	        String strResponse = EntityUtils.toString(response.getEntity());
	        return strResponse;
	    }
	    catch (Exception ex)
	    {
	        throw ex ;
	    }
	}
	

}
