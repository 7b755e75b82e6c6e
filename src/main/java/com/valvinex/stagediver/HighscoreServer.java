/*
 * Wraps the score web service for highscores and flike. Each static method builds a parameter map,
 * adds a day-dependent MD5 pass where the server expects one, and sends the request through
 * JSONWebService. The single shared instance sServer acts as caller for every request, so it
 * supplies the base URL and holds the one session cookie that all calls reuse. Results come back
 * under the JSON key d.
 */
package com.valvinex.stagediver;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HighscoreServer implements JSONWebService.JsonWSCaller {
	
	public static final int MAX_HIGHSCORES_COUNT = 20;
	
	/**
	 * One row of the highscore list, filled from the Score and Name fields of one element of the
	 * response array.
	 */
	public static class Highscore
	{
		public int score;
		public String userName;
	}
	
	private static final String SERVER_BASE_URL = "http://api.example/_ws/ScoreService.asmx/";
	/**
	 * The only instance, passed as caller on every request so that all of them share the cookie
	 * stored in mCookie.
	 */
	private static HighscoreServer sServer = new HighscoreServer();
	
    public static ArrayList<Highscore> getHighscores() throws Exception  
    {  
       HashMap<String, Object> params = new HashMap<String, Object>();  
       
       // The service wraps its result in a d property, which here must be an array of objects with
       // Score and Name. Otherwise getJSONArray, getInt or getString throws to the caller. An
       // empty array yields an empty list.
       JSONArray highScores = 
    		   JSONWebService.functionCallGetJSONObject(sServer, "GetHighScores", params)
			   .getJSONArray("d");
       ArrayList<Highscore> result = new ArrayList<Highscore>();    
       for (int i = 0; i < highScores.length(); i++) {  
           JSONObject highScoreJSON = highScores.getJSONObject(i);  
           Highscore highScore = new Highscore();
           highScore.score = highScoreJSON.getInt("Score");
           highScore.userName = highScoreJSON.getString("Name");
           result.add(highScore);
       }  
       return result;  
    }
	
    /**
     * The pass covers uid and score together, so a change to either one changes the hash. The
     * reply body is read but not used.
     */
    public static void addHighscore(String name, long fbUid, int score) throws Exception {
 	   HashMap<String, Object> params = new HashMap<String, Object>();  
 	   params.put("fbUid", fbUid);
 	   params.put("name", name);
 	   params.put("score", score);
 	   params.put("pass", getPass(fbUid, score));
 	   
 	   JSONWebService.functionCallGetString(sServer, "AddHighScore", params);
    }
    
    /**
     * Returns the number of flike which can be reclaimed for the Facebook account.
     */
    public static int howManyFlikeCanIReclaim(long fbUid) throws Exception {
   	   HashMap<String, Object> params = new HashMap<String, Object>();  
   	   params.put("fbUid", fbUid);
   	   // Score 0 makes the pass depend only on the uid, hashed the same way as for addHighscore.
   	   params.put("pass", getPass(fbUid, 0));
   	   return JSONWebService.functionCallGetJSONObject(sServer, "HowManyFlikeCanIReclaim", params).getInt("d");
    }
    
    /**
     * Reclaims flike and returns the number of reclaimed flike.
     */
    public static int reclaimFlike(long fbUid) throws Exception {
   	   HashMap<String, Object> params = new HashMap<String, Object>();  
   	   params.put("fbUid", fbUid);
   	   params.put("pass", getPass(fbUid, 0));
   	   return JSONWebService.functionCallGetJSONObject(sServer, "ReclaimFlike", params).getInt("d");
    }
    
    /**
     * Masks to 0..255, so byte -1 becomes 255 rather than -1.
     */
    public static int unsignedByteToInt(byte b) {
        return b & 0xFF;
    }
    
    /**
     * Builds the text from the current UTC day count, a '#', then the uid and the score with no
     * separator between them. It MD5-hashes that text and returns 32 lowercase hex digits. For
     * example, a dayMarker of 10003 gives 76+3*2=82, and with uid 42 and score 7 the text is
     * 82#427. The pass changes once per day and is null if MD5 is unavailable.
     */
    private static String getPass(long fbUid, int score) {

        try {
        	long timeMillis = System.currentTimeMillis();
        	long dayMarker = timeMillis / (1000 * 60 * 60 * 24);
        	String pass = Long.toString(76+(dayMarker%10000)*2) + "#" + fbUid + score;
    		MessageDigest digest = MessageDigest.getInstance("MD5");
    	    digest.update(pass.getBytes());
    	    byte[] hashed = digest.digest();
    	    String hashedHex = "";
    	    for (byte data : hashed)
    	    {
    	    	int unsignedData = unsignedByteToInt(data);
    	    	String hexStringForInt = Integer.toHexString(unsignedData);
    	    	// Pads single-digit values so every byte takes two characters, e.g. 10 gives 0a,
    	    	// not a.
    	    	if (hexStringForInt.length() == 1) hexStringForInt = "0" + hexStringForInt;
    	    	hashedHex += hexStringForInt;
    	    }
        	return hashedHex;
        } catch (NoSuchAlgorithmException e) {
        	return null;
        }
	}

	/**
	 * Falls back to the built-in URL when the stagediver.server system property is unset.
	 */
	public String getServerBaseUrl() {
		return System.getProperty("stagediver.server", SERVER_BASE_URL);
	}

	public String getCookie() {
		return mCookie;
	}

	/**
	 * JSONWebService calls this only while no cookie is held, so the first cookie received stays
	 * in use.
	 */
	public void setCookie(String cookie) {
		mCookie = cookie;
	}
	
	private String mCookie;
}
