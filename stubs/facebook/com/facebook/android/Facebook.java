/*
 * Stand-in for the Facebook SDK's Facebook class (a sign-in service, not rebuilt here). It keeps
 * only the members that the game calls: authorize starts an intent for result in place of the
 * sign-in screen, authorizeCallback completes it, and request keeps each post in memory and
 * answers with a new id.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Facebook {

	public static final String AUTHORIZE_ACTION = "com.facebook.android.AUTHORIZE";
	public static final int AUTHORIZE_REQUEST_CODE = 32665;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private final String mAppId;
	private boolean mSessionValid;
	private DialogListener mAuthorizeListener;
	private final List<Bundle> mPosts = new ArrayList<Bundle>();

	public Facebook(String appId) {
		mAppId = appId;
	}

	public boolean isSessionValid() {
		return mSessionValid;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		mAuthorizeListener = listener;
		Intent intent = new Intent(AUTHORIZE_ACTION);
		intent.putExtra("client_id", mAppId);
		intent.putExtra("scope", permissions);
		activity.startActivityForResult(intent, AUTHORIZE_REQUEST_CODE);
	}

	/**
	 * RESULT_OK signs in and hands the result's extras to onComplete, unless they carry an
	 * "error", which goes to onFacebookError; any other result is a cancel.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (requestCode != AUTHORIZE_REQUEST_CODE || mAuthorizeListener == null) {
			return;
		}
		DialogListener listener = mAuthorizeListener;
		mAuthorizeListener = null;
		Bundle values = (data == null || data.getExtras() == null) ? new Bundle() : data.getExtras();
		if (resultCode != Activity.RESULT_OK) {
			listener.onCancel();
		} else if (values.getString("error") != null) {
			listener.onFacebookError(new FacebookError(values.getString("error")));
		} else {
			mSessionValid = true;
			listener.onComplete(values);
		}
	}

	public String request(String graphPath, Bundle parameters, String httpMethod) {
		if (!mSessionValid) {
			throw new FacebookError("Not signed in");
		}
		Bundle post = new Bundle(parameters);
		post.putString("graphPath", graphPath);
		post.putString("method", httpMethod);
		synchronized (mPosts) {
			mPosts.add(post);
			return "{\"id\":\"" + mAppId + "_" + mPosts.size() + "\"}";
		}
	}

	/** What request has received, in order. */
	public List<Bundle> getPosts() {
		synchronized (mPosts) {
			return new ArrayList<Bundle>(mPosts);
		}
	}
}
