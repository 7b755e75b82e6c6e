/*
 * Drives the game's main menu, character picker, quick-help popup and NonIpkoUsers screen under
 * Robolectric. Each activity is built with setup(), then clicked, tapped, flung or sent keys, and
 * the test checks which activity each action starts. assertStarted pops the oldest intent from the
 * activity shadow's queue, so each check must come right after the action that should start
 * something, and an empty queue fails it. Touch input comes from event(), and fling() and
 * tapAndAnimate() idle the main looper for a second so view animations finish before texts are
 * read.
 */
package com.valvinex.stagediver;

import static com.valvinex.stagediver.ScoreServerTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void mainMenuStartsPlayHelpAndHighscores() {
		DajverActivity menu = Robolectric.buildActivity(DajverActivity.class).setup().get();
		assertEquals("Itak Dajver", text(menu, R.id.mainTitle));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.mainSubTitle).getVisibility());
		// A non-null typeface shows the layout gave the play button a font.
		assertNotNull(((TextView) menu.findViewById(R.id.playButton)).getTypeface());

		menu.findViewById(R.id.playButton).performClick();
		assertStarted(menu, PickCharacterActivity.class);
		menu.findViewById(R.id.infoButton).performClick();
		assertStarted(menu, HelpActivity.class);
		menu.findViewById(R.id.highscoresButton).performClick();
		assertStarted(menu, HighscoresActivity.class);

		// a touch on the screen below the highscores button counts as a tap on it
		View highscores = menu.findViewById(R.id.highscoresButton);
		View host = menu.findViewById(R.id.dajverActivityHost);
		// A single down event, 5 px in from the button's left edge and 20 px below its bottom,
		// sent to the host must already start the highscores screen; no up event follows it.
		host.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, highscores.getLeft() + 5, highscores.getBottom() + 20));
		assertStarted(menu, HighscoresActivity.class);
	}

	/**
	 * The ldpi qualifier runs this at 120 dpi, where the title is a Spanned whose last colour span
	 * must be #ffcc00 and the subtitle is removed from layout (GONE, not just invisible).
	 */
	@Test
	@Config(qualifiers = "ldpi")
	public void mainMenuAt120DpiHasColouredTitleAndNoSubtitle() {
		DajverActivity menu = Robolectric.buildActivity(DajverActivity.class).setup().get();
		TextView title = menu.findViewById(R.id.mainTitle);
		Spanned spanned = (Spanned) title.getText();
		ForegroundColorSpan[] colours = spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class);
		assertEquals(Color.parseColor("#ffcc00"), colours[colours.length - 1].getForegroundColor());
		assertEquals(View.GONE, menu.findViewById(R.id.mainSubTitle).getVisibility());
	}

	@Test
	public void pickCharacterWrapsBothWaysWithArrowsAndFlings() {
		PickCharacterActivity pick = Robolectric.buildActivity(PickCharacterActivity.class).setup().get();
		assertEquals("Agoni", text(pick, R.id.characterName));
		// The picker opens on the first character. Previous wraps round to the last, and the two
		// nexts that follow pass the first and land on the second.
		tapAndAnimate(pick.findViewById(R.id.previousArrow));
		assertEquals("Rina", text(pick, R.id.characterName));
		tapAndAnimate(pick.findViewById(R.id.nextArrow));
		tapAndAnimate(pick.findViewById(R.id.nextArrow));
		assertEquals("Artani", text(pick, R.id.characterName));

		// a leftward fling moves on, a rightward one back; a vertical one does nothing
		fling(pick, 250, 50, 240);
		assertEquals("Rina", text(pick, R.id.characterName));
		// After the leftward fling, the next fling goes straight up from y 250 to y 50 with no
		// horizontal travel and leaves the character unchanged; the last moves 200 px rightward
		// and steps back.
		fling(pick, 250, 250, 50);
		assertEquals("Rina", text(pick, R.id.characterName));
		fling(pick, 50, 250, 240);
		assertEquals("Artani", text(pick, R.id.characterName));
	}

	@Test
	public void pickCharacterButtonsAndBack() {
		PickCharacterActivity pick = Robolectric.buildActivity(PickCharacterActivity.class).setup().get();
		tap(pick.findViewById(R.id.highscoresButton));
		assertStarted(pick, HighscoresActivity.class);
		tap(pick.findViewById(R.id.helpButton));
		assertStarted(pick, HelpActivity.class);
		pick.findViewById(R.id.infoButton).performClick();
		assertStarted(pick, HelpActivity.class);
		pick.findViewById(R.id.titleBackButton).performClick();
		assertStarted(pick, DajverActivity.class);
		// Back starts the main menu with an intent, just as the title back button does, so it
		// leaves one to check.
		pick.onBackPressed();
		assertStarted(pick, DajverActivity.class);
	}

	@Test
	public void quickHelpShowsUntilICanManageIsTicked() {
		PickCharacterActivity pick = Robolectric.buildActivity(PickCharacterActivity.class).setup().get();
		// One next arrow selects the second character, whose type the game intent must carry as
		// Singer.
		tapAndAnimate(pick.findViewById(R.id.nextArrow));
		for (boolean tick : new boolean[] { false, true }) {
			// Continue must only open the popup. The game starts from the popup's play button
			// whether or not the box is ticked, and that click dismisses the popup.
			tap(pick.findViewById(R.id.continueButton));
			assertNull(shadowOf(pick).getNextStartedActivity());
			Dialog popup = ShadowDialog.getLatestDialog();
			assertTrue(popup.isShowing());
			((CheckBox) popup.findViewById(R.id.iCanManageCheckbox)).setChecked(tick);
			popup.findViewById(R.id.playButton).performClick();
			assertFalse(popup.isShowing());
			Intent game = assertStarted(pick, GameActivity.class);
			assertEquals(Character.CharacterType.Singer, game.getSerializableExtra("CharacterTypeParam"));
		}
		// Clearing the shadow's dialog record lets the null check below prove that, once ticked,
		// continue opens no popup and goes straight to the game.
		ShadowDialog.reset();
		tap(pick.findViewById(R.id.continueButton));
		assertNull(ShadowDialog.getLatestDialog());
		assertStarted(pick, GameActivity.class);
	}

	@Test
	public void nonIpkoUsersGoesHomeOrToTheBack() {
		NonIpkoUsers screen = Robolectric.buildActivity(NonIpkoUsers.class).setup().get();
		TextView text = screen.findViewById(R.id.nonIpkoUsersText);
		assertEquals(screen.getString(R.string.NonIpkoUsersText), text.getText().toString());
		assertNotNull(text.getTypeface());
		// Continue launches a home-category intent. The back key is consumed, since onKeyDown
		// returns true, and moves the task to the back.
		screen.findViewById(R.id.continueButton).performClick();
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(shadowOf(screen).isTaskMovedToBack());
	}

	static String text(Activity activity, int id) {
		// Reads a TextView's text as a plain string, dropping any spans.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static Intent assertStarted(Activity activity, Class<?> started) {
		// Pops the oldest started intent and checks its target class; with nothing started, the
		// null intent makes getComponent throw, which fails the test.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(started.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void tapAndAnimate(View view) {
		// Taps, then runs the main looper through one second of virtual time so the picker's
		// switch animation settles.
		tap(view);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private static void fling(Activity activity, float fromX, float toX, float toY) {
		// Sends down at (fromX, 250), a move to the midpoint and up at (toX, toY) to the
		// activity's own onTouchEvent, bypassing view dispatch, then idles the looper for the
		// resulting animation.
		activity.onTouchEvent(event(MotionEvent.ACTION_DOWN, fromX, 250));
		activity.onTouchEvent(event(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (250 + toY) / 2));
		activity.onTouchEvent(event(MotionEvent.ACTION_UP, toX, toY));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private static MotionEvent event(int action, float x, float y) {
		// Down time and event time are both the current uptime; setting the clock 10 ms past it
		// stamps the next event later, so a gesture's events have a positive duration.
		long now = SystemClock.uptimeMillis();
		SystemClock.setCurrentTimeMillis(now + 10);
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}
}
