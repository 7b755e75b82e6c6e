/*
 * Client for the account service. It logs a user in by Facebook id, keeps the session cookie and
 * the returned user id in static fields, and sends JSON POST requests through its own HTTP
 * routine. Typed calls go through functionCallGetObjectNoGUIThread, which turns server-side
 * exceptions and failed results into Java exceptions. When the session is missing or expired, it
 * logs in again with the cached Facebook details and repeats the request once.
 * loginFacebookNoGUIThread therefore has to run before other calls so that those details exist.
 */
package com.valvinex.stagediver;

import android.app.Activity;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.json.JSONObject;

public class ItakServer {
	
	private static final String ITAKSERVER_BASE_URL = "http://api.example/_ws/ScoreService.asmx/";
	private static final String ITAKSERVER_ROOT_URL = "http://api.example";
	/**
	 * User id taken from the Response field of the last successful login; logout clears it.
	 */
	private static String sCurUserItakId;
	/**
	 * Cookie name=value pair sent with each request. Null means not logged in, and in that state
	 * the next Set-Cookie received is stored.
	 */
	private static String sAspNetSessionId;
	
	public static String getCurUserItakId() {
		return sCurUserItakId;
	}
	
	public static String getAspNetSessionId() {
		return sAspNetSessionId;
	}
	
	public static boolean isLoggedIn() {
		return sAspNetSessionId != null;
	}
	public static void logout() {
		sAspNetSessionId = null;
		sCurUserItakId = null;
	}
	
	public static int unsignedByteToInt(byte b) {
        return b & 0xFF;
    }
	
	/**
	 * Details from the last login call, kept so an expired session can be renewed without the
	 * caller supplying them again.
	 */
	private static String sFacebookFirstName;
	private static String sFacebookLastName;
	private static Long sFacebookUid;
	
    /**
     * Same day-based MD5 hex pass as in HighscoreServer, but built from the day value alone. It is
     * therefore the same for every user on a given day, and null if MD5 is unavailable.
     */
    private static String getPass() {

        try {
        	long timeMillis = System.currentTimeMillis();
        	long dayMarker = timeMillis / (1000 * 60 * 60 * 24);
        	String pass = Long.toString(76+(dayMarker%10000)*2);
    		MessageDigest digest = MessageDigest.getInstance("MD5");
    	    digest.update(pass.getBytes());
    	    byte[] hashed = digest.digest();
    	    String hashedHex = "";
    	    for (byte data : hashed)
    	    {
    	    	int unsignedData = unsignedByteToInt(data);
    	    	String hexStringForInt = Integer.toHexString(unsignedData);
    	    	if (hexStringForInt.length() == 1) hexStringForInt = "0" + hexStringForInt;
    	    	hashedHex += hexStringForInt;
    	    }
        	return hashedHex;
        } catch (NoSuchAlgorithmException e) {
        	return null;
        }
	}
	
	/**
	 * Sends params as one JSON object by POST to the base URL plus functionName. Returns the raw
	 * body whether the status signals success or error.
	 */
	private static String functionCallGetString(String functionName, HashMap<String, Object> params) throws Exception  
    {  
       JSONObject obj = new JSONObject();
       
       // Each map entry becomes a top-level property; an empty map sends {}.
       for (String paramKey : params.keySet())
       {  
           obj.put(paramKey, params.get(paramKey));
       }  
       // Open a HTTP connection to the URL
       URL url = new URL(System.getProperty("stagediver.server", ITAKSERVER_BASE_URL) + functionName);
       HttpURLConnection conn = (HttpURLConnection) url.openConnection();
       conn.setRequestProperty("CONTENT-TYPE", "application/json");  
       conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
       if (sAspNetSessionId != null)
    	   conn.setRequestProperty("Cookie", sAspNetSessionId);
       conn.setDoInput(true);  
       conn.setDoOutput(true);  
       conn.setUseCaches(false);  
       conn.setRequestMethod("POST");  
       DataOutputStream dos = new DataOutputStream(conn.getOutputStream());  
       String dataToSend = obj.toString();
       if (dataToSend.contains("\"/Date(")) // escape the slashes of /Date(...)/ literals
       {
    	   // Once any date literal is present, every /Date( and every )/ in the payload gets a
    	   // backslash. For example, "/Date(1000)/" becomes "\/Date(1000)\/".
    	   dataToSend = dataToSend.replace("/Date(", "\\/Date(");
    	   dataToSend = dataToSend.replace(")/", ")\\/");
       }
       
       // The body is written as UTF-8 and flushed through the writer and the stream before
       // closing, so nothing stays buffered.
       Writer out = new OutputStreamWriter(dos, "UTF8");
       out.write(dataToSend);
       out.flush();
       dos.flush();  
       dos.close();  

       
       // getOutputStream has already opened the connection, so this call is ignored.
       conn.connect();
       
       String cookieHeader = conn.getHeaderField("Set-Cookie");
       if ((cookieHeader != null) && (sAspNetSessionId == null))
       {
    	   // Keeps only the part before the first semicolon, e.g. SID=abc; path=/ gives SID=abc.
    	   // It is stored only while no session is held, so later cookies do not replace it.
    	   sAspNetSessionId = cookieHeader.split(";")[0];
       }
       
       InputStream responseStream;
       // Statuses of 400 and above read the error stream without decoding. Success bodies are
       // unwrapped according to Content-Encoding, and deflate is read as raw data without a zlib
       // header (Inflater with nowrap).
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
       // Decodes with the platform default charset. read returns -1 at end of stream, which ends
       // the loop.
       final InputStreamReader reader = new InputStreamReader(responseStream);
       char buf[] = new char[1024];
       int read = reader.read(buf);
       while(read > 0) {
    	   data.append(new String(buf, 0, read));
           read = reader.read(buf);
       }
       
       return data.toString();
    }
	
	private static JSONObject functionCallGetInternalObject(String functionName, HashMap<String, Object> params) throws Exception
	{
		String data = functionCallGetString(functionName, params);
		return new JSONObject(data);
	}
	
	private static JSONObject functionCallGetObjectNoGUIThread(Activity activity, String functionName, HashMap<String, Object> params) throws Exception
	{
		return functionCallGetObjectNoGUIThread(activity, functionName, params, true);
	}
	
	/**
	 * With exceptionOnFailure false, d is returned even when Success is false. addPoints and the
	 * login path use the overload that passes true.
	 */
	private static JSONObject functionCallGetObjectNoGUIThread(Activity activity, String functionName, HashMap<String, Object> params, boolean exceptionOnFailure) throws Exception  
    {
		JSONObject obj = functionCallGetInternalObject(functionName, params);
	    // An ExceptionType key marks a server-side exception, and its Message becomes the text of
	    // the thrown exception.
	    if (obj.has("ExceptionType"))
	    {
	    	throw new Exception(obj.getString("Message"));
	    }
	    JSONObject data = obj.getJSONObject("d");
	    
	    if (data.has("ResultType"))
	    {
	    	// fromInt throws IllegalArgumentException for a code outside 0 to 6.
	    	ResultType resultType = ResultType.fromInt(data.getInt("ResultType"));
	    	if (resultType == ResultType.UserNonExistent)
	    	{
	    		throw new UserInexistentException();
	    	}
	    	else if (resultType == ResultType.NotLoggedIn || resultType == ResultType.SessionExpired)
	    	{
	    		// Clearing the cookie first lets the login response store a fresh one. The
	    		// repeated call's d replaces data without a second ResultType check, so at most
	    		// one retry happens per call.
	    		sAspNetSessionId = null;
	    		loginFacebookNoGUIThread(activity, sFacebookUid,sFacebookFirstName,sFacebookLastName);
	    		//requeue current method call
	    		data = functionCallGetInternalObject(functionName, params).getJSONObject("d");
	    	}
	    }
	    
	    // When exceptionOnFailure is true, d must contain Success; a missing key makes getBoolean
	    // throw.
	    if (!exceptionOnFailure || data.getBoolean("Success"))
	    {
	    	return data;
	    }
	    else
	    {
	    	// The message comes from Text if present, then from Response, and otherwise is the
	    	// plain word Error.
	    	String errorMsg;
	    	if (data.has("Text"))
	    	{
	    		errorMsg = data.getString("Text");
	    	}
	    	else if (data.has("Response"))
	    	{
	    		errorMsg = data.getString("Response");
	    	}
	    	else
	    	{
	    		errorMsg = "Error";
	    	}
	    	throw new Exception(errorMsg);
	    }
    }
	
	/**
	 * Stores the details before sending so the retry path can reuse them, even for this same
	 * request. On success the Response string becomes the current user id and is returned.
	 */
	public static String loginFacebookNoGUIThread(Activity activity, long facebookUid, String firstname, String lastname) throws Exception  
    {  
	   HashMap<String, Object> params = new HashMap<String, Object>();  
	   params.put("fbid", Long.toString(facebookUid));  
	   params.put("pass", getPass());  
	   params.put("firstname", firstname);  
	   params.put("lastname", lastname);
	   sFacebookUid = facebookUid;
	   sFacebookFirstName = firstname;
	   sFacebookLastName = lastname;  
	   
	   try
	   {
		   JSONObject result = functionCallGetObjectNoGUIThread(activity, "FacebookLogin", params);
	       if (result.getBoolean("Success"))
	       {  
	           sCurUserItakId = result.getString("Response");
	           return sCurUserItakId;
	       } else  
	       {  
	           throw new Exception(result.getString("Text"));
	       }
       }
	   catch (UserInexistentException ex)
	   {
		   throw ex;
	   }
    }
	
	/**
	 * Returns true whenever it returns, because in the default overload a false Success already
	 * throws.
	 */
	public static boolean addPoints(Activity activity, long fbUid, int points) throws Exception
	{
		HashMap<String, Object> params = new HashMap<String, Object>();  
		params.put("fbid", Long.toString(fbUid));
	    params.put("referer", "Diver");
	    params.put("points", points);

	    return functionCallGetObjectNoGUIThread(activity, "AddPoints2", params).getBoolean("Success");
	}
	
	/**
	 * Thrown when the server reports UserNonExistent, so callers can tell an unknown account apart
	 * from other failures.
	 */
	public static class UserInexistentException extends Exception
	{
		private static final long serialVersionUID = 1L;
	}
	
	/**
	 * Codes compared against the numeric ResultType field of d.
	 */
	private enum ResultType { 
	    Success(0),
	    SessionExpired(1),
	    NotLoggedIn(2),
	    InvalidResponse(3),
	    InvalidPass(4),
	    UserAlreadyExists(5),
	    UserNonExistent(6);

	    private int mIntValue;
	    
	    ResultType(int intValue){
	        mIntValue = intValue;
	    }
	    
	    public int getIntValue(){
	        return mIntValue;
	    }
	    
	    /**
	     * Linear search over the seven values, e.g. 1 gives SessionExpired.
	     */
	    public static ResultType fromInt(int i) 
	    {
	        for (ResultType type : ResultType.values()) 
	        {
	            if (type.getIntValue() == i) 
	            { 
	                return type; 
	            }
	        }

	        throw new IllegalArgumentException("Unknown result type: " + i);
	    }
	}
	
	/**
	 * Only static members are used, so no instances are created.
	 */
	private ItakServer()
	{
	}
}
