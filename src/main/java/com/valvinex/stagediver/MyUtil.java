/*
 * Shared UI helpers. One posts to the user's Facebook wall behind a spinner dialog and reports
 * success to a listener. The other installs the custom title bar with working back and info
 * buttons. LOG_KEY is the log tag for this code.
 */
package com.valvinex.stagediver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.facebook.android.Facebook;

import si.cylelin.androidutils.CallAsync;
import si.cylelin.androidutils.Util;

public class MyUtil {
	public static final String LOG_KEY = "Itak.Dajver";

    public static interface PublishSucceededListener
    {
    	void publishSucceeded();
    }
	/**
	 * The listener is called on every success, so it must not be null. Failures show a localized
	 * error and never reach it.
	 */
	public static void facebookPostOnWall(final Context context, final Facebook facebook,
			final String message, final String _picture, 
			final PublishSucceededListener publishSucceededListener
			) {
		
		final String picture;
		// A null picture argument is replaced with the default icon URL.
		if (_picture == null) picture = "http://media.example/upload/icon1.png";
		else picture = _picture;
		
		final Dialog progressDialog = Util.createSpinnerDialog(context);
		
        progressDialog.show();
        
        // Both outcomes dismiss the spinner before doing anything else.
        CallAsync.callAsync(
			new CallAsync.AsyncMethod<String>() {
				public String callMethod() throws Exception
				{
					Bundle parameters = new Bundle();
					parameters.putString("message", message);
		 			parameters.putString("link", "http://apps.example/apps");
		 			parameters.putString("picture", picture);
					parameters.putString("name", "Itak Dajver");
					
					// Posts to the current user's feed with the message, a link, the picture and a
					// fixed name. The returned string is only logged.
					return facebook.request("/me/feed", parameters, "POST");
				}
			}, 
			new CallAsync.DataObtainedListener<String>() {
				public void callFailed(Exception ex) {
					progressDialog.dismiss();
					Util.showError(context, String.format(context.getString(R.string.facebookerror), 
							ex.getMessage()));
				} 
	
				public void gotData(String data) {
					progressDialog.dismiss();
					Log.d(LOG_KEY, "facebook post returned: " + data);
					
					publishSucceededListener.publishSucceeded();
				}
			});
	}

	public static void setContentViewCustomTitlebar(final Activity activity, int layoutResID)
	{
		// Window features must be requested before setContentView, so this order is required. The
		// result tells whether the custom title can be used.
		final boolean customTitleSupported = 
				activity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		activity.setContentView(layoutResID);
		// When the custom title is unsupported, the default title stays and no title buttons are
		// wired.
		if (customTitleSupported) {
			activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customtitlebar);
			// The padding cleared below belongs to the back button's grandparent, so this depends
			// on the view nesting in customtitlebar.
			ImageView titleBackButton = (ImageView)activity.findViewById(R.id.titleBackButton);
			// remove the padding around the custom title bar
			((View)titleBackButton.getParent().getParent()).setPadding(0, 0, 0, 0);
			
			titleBackButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Behaves like the system back key.
					activity.onBackPressed();
				}
	        });
			
			ImageView infoButton = (ImageView)activity.findViewById(R.id.infoButton);
			infoButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(activity, HelpActivity.class);
	            	activity.startActivity(i);
	            }});
		}
	}
}
