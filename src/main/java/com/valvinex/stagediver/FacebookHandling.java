/*
 * Runs caller-supplied actions against one Facebook client shared by the whole process, created on
 * first use. With a valid session the action runs at once. Otherwise the code first asks for
 * publish_stream authorization, and the action runs only from onComplete. An exception thrown by
 * the action is logged and not rethrown. An authorization error is logged and shown to the user,
 * and a cancel is only logged.
 */
package com.valvinex.stagediver;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import si.cylelin.androidutils.Util;

public class FacebookHandling {

	private static String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

	/**
	 * Stays null until the first doWithFacebook call, then is reused by every later call.
	 */
	private static Facebook sFacebook;

	public interface DoWithFacebookAction {
		void facebookDo(Facebook facebook);
	}
	
	public static void doWithFacebook(final Activity activity, final DoWithFacebookAction action) {
		if (sFacebook == null) {
			sFacebook = new Facebook(FACEBOOK_APP_ID);
		}
		if (!sFacebook.isSessionValid()) {
			Log.d(MyUtil.LOG_KEY, "Facebook session not valid");
			// The action is deferred to onComplete; on error or cancel it never runs.
			sFacebook.authorize(activity, new String[] { "publish_stream" }, new Facebook.DialogListener() {
				@Override
				public void onComplete(Bundle values) {
					Log.d(MyUtil.LOG_KEY, "Facebook complete");
					try {
						action.facebookDo(sFacebook);
					} catch (Exception ex) {
						Log.e(MyUtil.LOG_KEY, "Error in facebook callback.", ex);
					}
				}

				@Override
				public void onFacebookError(FacebookError error) {
					Log.e(MyUtil.LOG_KEY, "Facebook error", error);
					Util.showError(activity, String.format(activity.getString(R.string.facebookerror), error.getMessage()));
				}

				@Override
				public void onError(DialogError e) {
					Log.e(MyUtil.LOG_KEY, "Facebook error", e);
					Util.showError(activity, String.format(activity.getString(R.string.facebookerror), e.getMessage()));
				}

				@Override
				public void onCancel() {
					Log.w(MyUtil.LOG_KEY, "Facebook user cancel");
				}
			});
		} else {
			try {
				action.facebookDo(sFacebook);
			} catch (Exception ex) {
				Log.e(MyUtil.LOG_KEY, "Error in facebook callback.", ex);
			}
		}
	}
	
	/**
	 * Returns the shared client, or null if doWithFacebook has not yet been called.
	 */
	public static Facebook _getFacebookForCallback() {
		return sFacebook;
	}
	
}
