/*
 * Generic JSON-over-HTTP POST helper. The caller object supplies the base URL and holds the
 * session cookie, and the helper posts params as a JSON body to the base URL plus the function
 * name and returns the response text. functionCallGetJSONObject parses that text as a JSON object.
 * The cookie is read before each request, and it is stored from the first Set-Cookie received
 * while the caller holds none.
 */
package com.valvinex.stagediver;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.json.JSONObject;

public class JSONWebService {
	
	/**
	 * Implemented by each service client. setCookie is called only while getCookie returns null,
	 * at most once per request.
	 */
	public static interface JsonWSCaller
	{
		String getServerBaseUrl();
		String getCookie();
		void setCookie(String cookie);
	}
	
	public static String functionCallGetString(JsonWSCaller jsonWsCaller, 
			String functionName, HashMap<String, Object> params) throws Exception  
    {  
       // Each map entry becomes a top-level property; an empty map sends {}.
       JSONObject obj = new JSONObject();
       
       for (String paramKey : params.keySet())
       {  
           obj.put(paramKey, params.get(paramKey));
       }  
       // Open a HTTP connection to the URL
       URL url = new URL(jsonWsCaller.getServerBaseUrl() + functionName);
       HttpURLConnection conn = (HttpURLConnection) url.openConnection();
       conn.setRequestProperty("CONTENT-TYPE", "application/json");  
       conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
       if (jsonWsCaller.getCookie() != null)
    	   conn.setRequestProperty("Cookie", jsonWsCaller.getCookie());
       conn.setDoInput(true);  
       conn.setDoOutput(true);  
       conn.setUseCaches(false);  
       conn.setRequestMethod("POST");  
       DataOutputStream dos = new DataOutputStream(conn.getOutputStream());  
       String dataToSend = obj.toString();
       if (dataToSend.contains("\"/Date(")) // escape the slashes of /Date(...)/ literals
       {
    	   // Once any date literal is present, every /Date( and every )/ in the payload is
    	   // escaped, not only those inside date literals.
    	   dataToSend = dataToSend.replace("/Date(", "\\/Date(");
    	   dataToSend = dataToSend.replace(")/", ")\\/");
       }
       
       Writer out = new OutputStreamWriter(dos, "UTF8");
       out.write(dataToSend);
       out.flush();
       dos.flush();  
       dos.close();  

       
       // Ignored, because getOutputStream has already opened the connection.
       conn.connect();
       
       String cookieHeader = conn.getHeaderField("Set-Cookie");
       if ((cookieHeader != null) && (jsonWsCaller.getCookie() == null))
       {
    	   // Keeps the name=value part before the first semicolon, e.g. SID=abc; path=/ gives
    	   // SID=abc.
    	   jsonWsCaller.setCookie(cookieHeader.split(";")[0]);
       }
       
       InputStream responseStream;
       // Error statuses (400 and above) read the error stream as it is. Success bodies are
       // unwrapped as gzip or raw deflate according to Content-Encoding.
       if (conn.getResponseCode() < 400)
       {
	       String encoding = conn.getContentEncoding();
	       if(encoding != null && encoding.equalsIgnoreCase("gzip")) {
	    	   responseStream = new GZIPInputStream(conn.getInputStream());
	       } else if(encoding != null && encoding.equalsIgnoreCase("deflate")) {
	    	   responseStream = new InflaterInputStream(conn.getInputStream(), new Inflater(true));
	       } else {
	    	   responseStream = conn.getInputStream();
	       }
       }
       else
       {
    	   responseStream = conn.getErrorStream();
       }
       StringBuilder data = new StringBuilder();
       // Decodes with the platform default charset and reads 1024 characters at a time until read
       // returns -1.
       final InputStreamReader reader = new InputStreamReader(responseStream);
       char buf[] = new char[1024];
       int read = reader.read(buf);
       while(read > 0) {
    	   data.append(new String(buf, 0, read));
           read = reader.read(buf);
       }
       
       return data.toString();
    }	
	
	/**
	 * Throws if the body is not a JSON object, for example when the error stream returns something
	 * else.
	 */
	public static JSONObject functionCallGetJSONObject(JsonWSCaller jsonWsCaller, 
			String functionName, HashMap<String, Object> params) throws Exception
	{
		String data = functionCallGetString(jsonWsCaller, functionName, params);
		return new JSONObject(data);
	}
}
