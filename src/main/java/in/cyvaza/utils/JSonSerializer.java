/*
 * Turns a JSON response into an instance of the same runtime class as respType using Gson, logging
 * and rethrowing any parse error.
 */
package in.cyvaza.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import in.cyvaza.communication.ComRespBase;

public class JSonSerializer {

	public static ComRespBase Serialize(String strHttpResponse, ComRespBase respType) throws Exception{
		
		ComRespBase result = null;
		if (respType == null)
			return null;
	    Gson gson;
	    
	    try
	    {
	        // Drops empty objects that follow a comma and turns the remaining ones into null, so
	        // [{"a":1},{}] becomes [{"a":1}] and {"x":{}} becomes {"x":null}.
	        String strJson = strHttpResponse.replace(",{}", "").replace("{}", "null");	       
	        GsonBuilder gsonBuilder = new GsonBuilder();
	        gson = gsonBuilder.create();
	        result = (ComRespBase) gson.fromJson(strJson, respType.getClass());
	    }
	    catch (Exception ex)
	    {
	        Log.e("JSon", "Failed to parse JSON due to: " + ex);
	        throw ex;
	    }
	    return result;
	}
}
