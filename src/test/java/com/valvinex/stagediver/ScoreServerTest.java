/*
 * Runs the score features against a ScoreService started for each test, with the stagediver.server
 * property set to its base URL and any ItakServer login dropped. Each test drives HighscoreServer,
 * ItakServer or the highscore and result screens, then checks the screens' views and toasts and
 * the scores and points the service stored. tap, which other test classes also use, sends real
 * touch events, since these views handle touches themselves.
 */
package com.valvinex.stagediver;

import static com.valvinex.stagediver.GameActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import scoreservice.ScoreService;

/** The score server jobs (highscores, result screen, flike, Itak points) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScoreServerTest {

	private ScoreService server;

	@Before
	public void setUp() throws Exception {
		ItakServer.logout();
		server = new ScoreService(0);
		// The calls under test read this property to find the server.
		System.setProperty("stagediver.server", server.getBaseUrl());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Taps a view that handles touches itself: ACTION_DOWN then ACTION_UP at its centre. */
	static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		// Fails on a view not yet laid out, whose centre would be 0,0.
		assertTrue(view.getWidth() > 0);
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Idling runs whatever the tap posted, such as a started activity or a toast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Activity finished(int points, int seconds, boolean fell) {
		Intent intent = new Intent().putExtra(FinishedGameActivity.GAME_POINTS_PARAM, points)
				.putExtra(FinishedGameActivity.GAME_TIME_PARAM, seconds)
				.putExtra(FinishedGameActivity.GAME_FELL_STRAIGHT_ON_GROUND_PARAM, fell);
		return Robolectric.buildActivity(FinishedGameActivity.class, intent).setup().get();
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void highscoresListedRankedOrErrorShown() throws Exception {
		// Bor is added second with the higher score, so he must still be listed first.
		HighscoreServer.addHighscore("Ana", -1, 50);
		HighscoreServer.addHighscore("Bor", -1, 80);
		Activity activity = Robolectric.buildActivity(HighscoresActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.highScoresList);
		waitFor(() -> list.getAdapter() != null, 5000);
		// populateItems builds the adapter's rows as the list's children so their text can be
		// read.
		shadowOf(list).populateItems();
		assertEquals(2, list.getChildCount());
		assertEquals("1. Bor", text(list.getChildAt(0), R.id.playerName));
		assertEquals("80", text(list.getChildAt(0), R.id.score));
		assertEquals("2. Ana", text(list.getChildAt(1), R.id.playerName));
		assertEquals("50", text(list.getChildAt(1), R.id.score));

		// The port is bound then closed at once, so nothing is listening there.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		System.setProperty("stagediver.server", "http://127.0.0.1:" + closed.getLocalPort() + "/ws/");
		Activity failing = Robolectric.buildActivity(HighscoresActivity.class).setup().get();
		// Formatting the error string with an empty argument gives the start every such toast
		// shares.
		String prefix = failing.getString(R.string.error_getting_highscores_param, "");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(prefix));
		// A failed fetch leaves the list without an adapter.
		assertEquals(null, ((ListView) failing.findViewById(R.id.highScoresList)).getAdapter());
	}

	@Test
	public void resultOffersNameFormAndSubmitsScore() throws Exception {
		Activity activity = finished(300, 125, false);
		assertEquals("300", text(activity.getWindow().getDecorView(), R.id.pointsText));
		// 125 seconds is shown as minutes and two-digit seconds, 2:05.
		assertEquals("2:05", text(activity.getWindow().getDecorView(), R.id.timeText));
		assertTrue(shown(activity, R.id.you_got_points));
		assertFalse(shown(activity, R.id.no_points));
		// With no scores stored, 300 qualifies and the name form appears.
		waitFor(() -> shown(activity, R.id.highScore), 5000);
		assertFalse(shown(activity, R.id.noHighscore));

		// Confirming with an empty name only shows a toast and stores nothing.
		activity.findViewById(R.id.highscoreConfirm).performClick();
		assertEquals(activity.getString(R.string.pleaseEnterName), ShadowToast.getTextOfLatestToast());
		assertTrue(HighscoreServer.getHighscores().isEmpty());

		((TextView) activity.findViewById(R.id.highscoreName)).setText("Maja");
		activity.findViewById(R.id.highscoreConfirm).performClick();
		waitFor(() -> shown(activity, R.id.highscorePublished), 5000);
		assertFalse(shown(activity, R.id.highScore));
		List<HighscoreServer.Highscore> list = HighscoreServer.getHighscores();
		assertEquals(1, list.size());
		assertEquals("Maja", list.get(0).userName);
		assertEquals(300, list.get(0).score);
	}

	@Test
	public void fullListQualifiesOnlyScoreAboveSomeStored() throws Exception {
		// A full list of MAX_HIGHSCORES_COUNT scores of 50: a score of 50 only ties the lowest and
		// does not qualify, while 51 beats it and does.
		for (int i = 0; i < HighscoreServer.MAX_HIGHSCORES_COUNT; i++) {
			HighscoreServer.addHighscore("P" + i, -1, 50);
		}
		Activity equal = finished(50, 10, false);
		waitFor(() -> shown(equal, R.id.noHighscore), 5000);
		assertFalse(shown(equal, R.id.highScore));
		Activity above = finished(51, 10, false);
		waitFor(() -> shown(above, R.id.highScore), 5000);
		assertFalse(shown(above, R.id.noHighscore));
	}

	@Test
	public void zeroPointMessagesAndNavigation() throws Exception {
		Activity fell = finished(0, 3, true);
		assertTrue(shown(fell, R.id.no_points));
		assertFalse(shown(fell, R.id.you_got_points));
		assertEquals(fell.getString(R.string.fell_straight_on_ground_text),
				text(fell.getWindow().getDecorView(), R.id.congratsTextZeroPoints));
		// The fall straight onto the ground leaves zero points, and this check shows such a result
		// gets no highscore form.
		waitFor(() -> shown(fell, R.id.noHighscore), 5000);
		assertFalse(shown(fell, R.id.highScore));

		Activity activity = finished(0, 3, false);
		assertEquals(activity.getString(R.string.zero_points_text),
				text(activity.getWindow().getDecorView(), R.id.congratsTextZeroPoints));
		// Back opens the character picker but leaves this screen running.
		activity.onBackPressed();
		assertNext(activity, PickCharacterActivity.class);
		assertFalse(activity.isFinishing());
		tap(activity.findViewById(R.id.fbShareButton));
		assertNext(activity, FacebookShareActivity.class);
		tap(activity.findViewById(R.id.highscoresButton));
		assertNext(activity, HighscoresActivity.class);
		tap(activity.findViewById(R.id.newgameButton));
		assertNext(activity, PickCharacterActivity.class);
		// A new game, unlike back, also finishes the result screen.
		assertTrue(activity.isFinishing());
	}

	private static void assertNext(Activity activity, Class<?> expected) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		// The queue must then be empty, so each action started exactly one activity.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void flikeCountedAndReclaimed() throws Exception {
		// Two scores under id 77 give 2 flike to reclaim and none for 78; reclaiming returns the
		// count and zeroes it, so a second reclaim gets 0.
		HighscoreServer.addHighscore("Ana", 77, 10);
		HighscoreServer.addHighscore("Ana", 77, 20);
		assertEquals(2, HighscoreServer.howManyFlikeCanIReclaim(77));
		assertEquals(0, HighscoreServer.howManyFlikeCanIReclaim(78));
		assertEquals(2, HighscoreServer.reclaimFlike(77));
		assertEquals(0, HighscoreServer.howManyFlikeCanIReclaim(77));
		assertEquals(0, HighscoreServer.reclaimFlike(77));
	}

	@Test
	public void itakLoginAndPointsSurviveExpiredSession() throws Exception {
		String id = ItakServer.loginFacebookNoGUIThread(null, 123, "Ana", "Novak");
		// The service gives the first login the id 1000.
		assertEquals("1000", id);
		assertTrue(ItakServer.isLoggedIn());
		assertTrue(ItakServer.addPoints(null, 123, 5));
		assertEquals(5, server.getPoints("123"));
		// After the service forgets every session, adding points must still succeed, 5 plus 7
		// adding up to 12 under the same Itak id.
		server.forgetSessions();
		assertTrue(ItakServer.addPoints(null, 123, 7));
		assertEquals(12, server.getPoints("123"));
		assertEquals(id, ItakServer.getCurUserItakId());
	}
}
