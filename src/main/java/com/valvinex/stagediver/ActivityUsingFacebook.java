package com.valvinex.stagediver;

import android.app.Activity;
import android.content.Intent;

import com.facebook.android.Facebook;

/**
 * An Activity that hands the result of the Facebook sign-in back to the shared Facebook instance.
 */
public class ActivityUsingFacebook extends Activity {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Facebook facebook = FacebookHandling._getFacebookForCallback();
		if (facebook != null) {
			facebook.authorizeCallback(requestCode, resultCode, data);
		}
	}
}
