/*
 * Drives the Facebook share screen under Robolectric. Before each test the static Facebook
 * instance is cleared. A test then types a message, taps share, answers the sign-in request the
 * screen started for a result, and checks the latest toast and the posts recorded on the shared
 * instance. The last test checks that the Facebook user id setting reads null until set and the
 * stored long afterwards.
 */
package com.valvinex.stagediver;

import static com.valvinex.stagediver.GameActivityTest.waitFor;
import static com.valvinex.stagediver.ScoreServerTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.facebook.android.Facebook;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Sharing on Facebook through FacebookShareActivity and the sign-in stand-in, and the settings. */
@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// Reflection clears the static sFacebook field so no session from an earlier test carries
		// over; the activity is built only after this reset.
		Field facebook = FacebookHandling.class.getDeclaredField("sFacebook");
		facebook.setAccessible(true);
		facebook.set(null, null);
		activity = Robolectric.buildActivity(FacebookShareActivity.class).setup().get();
	}

	/** Types the message, taps share and returns the sign-in request it started, if any. */
	private ShadowActivity.IntentForResult share(String message) {
		((EditText) activity.findViewById(R.id.fbCommentEntry)).setText(message);
		tap(activity.findViewById(R.id.fbShareButton));
		// Null when the tap started no activity for a result.
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	private void signIn(ShadowActivity.IntentForResult request, int resultCode, Intent data) {
		assertEquals(Facebook.AUTHORIZE_ACTION, request.intent.getAction());
		assertEquals(Facebook.AUTHORIZE_REQUEST_CODE, request.requestCode);
		// receiveResult delivers the result to the activity's onActivityResult, and idling the
		// main looper then runs what that posted, such as toasts.
		shadowOf(activity).receiveResult(request.intent, resultCode, data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<Bundle> posts() {
		// Reads the same instance the activity's result callback uses, so callers use it only
		// after a share has run.
		return FacebookHandling._getFacebookForCallback().getPosts();
	}

	@Test
	public void signInThenPostTypedMessageAndPostAtOnceWhenSignedIn() throws Exception {
		signIn(share("Great dive!"), Activity.RESULT_OK, new Intent());
		String posted = activity.getString(R.string.youPostedFb);
		waitFor(() -> posted.equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals(1, posts().size());
		assertEquals("Great dive!", posts().get(0).getString("message"));
		assertEquals("/me/feed", posts().get(0).getString("graphPath"));

		ShadowToast.reset();
		// The session from the first sign-in is still valid, so this share starts no new sign-in
		// request and posts at once.
		assertNull(share("Again"));
		waitFor(() -> posted.equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals(2, posts().size());
		assertEquals("Again", posts().get(1).getString("message"));
	}

	@Test
	public void cancelledOrFailedSignInPostsNothing() throws Exception {
		// A cancelled result with no data must leave no toast and no post.
		signIn(share("Hi"), Activity.RESULT_CANCELED, null);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(posts().isEmpty());

		// An OK result carrying an error extra is a failed sign-in: the error text appears in the
		// facebookerror message and the session stays invalid.
		signIn(share("Hi"), Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
		assertEquals(activity.getString(R.string.facebookerror, "denied"), ShadowToast.getTextOfLatestToast());
		assertTrue(posts().isEmpty());
		assertFalse(FacebookHandling._getFacebookForCallback().isSessionValid());
	}

	@Test
	public void postWithoutValidSessionShowsFacebookError() throws Exception {
		Facebook notSignedIn = new Facebook("app");
		// The callback throws if it is ever run, so reaching it fails the test.
		MyUtil.facebookPostOnWall(activity, notSignedIn, "Hi", null, () -> {
			throw new AssertionError("posted");
		});
		String error = activity.getString(R.string.facebookerror, "Not signed in");
		waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertTrue(notSignedIn.getPosts().isEmpty());
	}

	@Test
	public void fbUidUnsetReadsNullAndSetReadsBack() {
		assertNull(DajverSettings.getUserFbUid(RuntimeEnvironment.getApplication()));
		// 1234567890123 is above Integer.MAX_VALUE, so reading it back unchanged shows the id is
		// kept as a long.
		DajverSettings.setUserFbUid(activity, 1234567890123L);
		assertEquals(Long.valueOf(1234567890123L), DajverSettings.getUserFbUid(RuntimeEnvironment.getApplication()));
	}
}
