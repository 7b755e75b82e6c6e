/*
 * Plays whole games of GameActivity under Robolectric, from the character pick through the jump
 * and the float on the crowd to the intent that starts FinishedGameActivity. The views draw from
 * their own threads, so the helpers reach private fields by reflection. startSurface gives a
 * view's thread a bitmap-backed holder and runs the surface callbacks. holdLight pins the
 * spotlight, swipeUp sends the jump gesture, and waitFor polls while idling the main looper. An
 * orientation sensor is registered before setup, so tilting can be sent as sensor events.
 */
package com.valvinex.stagediver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Plays the game as a player would. Robolectric gives a SurfaceView no canvas, so the test stands
 * in for the device's screen: each view's drawing thread gets a holder whose canvas draws on a
 * bitmap, and the surface callbacks are called as the device would call them.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	/**
	 * Size every test surface reports; a width of 320 puts the middle at x 160.
	 */
	static final int WIDTH = 320, HEIGHT = 480;

	private ActivityController<GameActivity> mGame;
	private ShadowSensorManager mSensors;
	private Sensor mOrientation;

	@Before
	public void setUp() {
		// Every media source reports 300 ms with no preparation delay, so sounds the activities
		// play can prepare and end without real audio.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	@After
	public void tearDown() {
		if (mGame != null) {
			// Takes the game through shutdown so onDestroy frees the jump bitmaps and the crowd
			// thread before the next test.
			mGame.pause().stop().destroy();
		}
	}

	@Test
	public void wholeGameFromContinueToResult() throws Exception {
		// help popup not wanted: continue starts the game at once
		RuntimeEnvironment.getApplication().getSharedPreferences("DajverGeneralPreferences", Context.MODE_PRIVATE)
				.edit().putBoolean("WantHelpPopup", false).commit();
		// setup runs create, start and resume, so the continue button is laid out and tap can find
		// its centre.
		PickCharacterActivity pick = Robolectric.buildActivity(PickCharacterActivity.class).setup().get();
		ScoreServerTest.tap(pick.findViewById(R.id.continueButton));
		// The tap must have started the game directly, carrying the default Guitarist character.
		Intent gameIntent = shadowOf(pick).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), gameIntent.getComponent().getClassName());
		assertEquals(Character.CharacterType.Guitarist, gameIntent.getSerializableExtra("CharacterTypeParam"));

		GameActivity game = startGame(gameIntent);
		View jumping = game.findViewById(R.id.jumpingFromStageView);
		// the 120 px spotlight holds still under the middle, so the hero lands on its centre
		holdLight(startSurface(jumping), WIDTH / 2 - 60);
		// The swipe's x matches the light's centre: left edge 100 plus half of 120 gives 160.
		swipeUp(jumping, WIDTH / 2);

		View crowd = game.findViewById(R.id.crowdFloatingView);
		waitFor(() -> crowd.getVisibility() == View.VISIBLE, 5000);
		assertEquals(View.GONE, jumping.getVisibility());
		long landed = System.currentTimeMillis();
		startSurface(crowd);
		// tilting the phone fully pushes the hero off the crowd
		mSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(mOrientation).setValues(new float[] { 0, 0, 50 }).build());

		Intent result = waitForResult(game, 10000);
		long seconds = (System.currentTimeMillis() - landed) / 1000;
		int time = result.getIntExtra(FinishedGameActivity.GAME_TIME_PARAM, -1);
		// At least one whole second must have passed, and the points must be that time times 3,
		// the BullsEye worth in getJumpWorth: 4 s gives 12.
		assertTrue(time >= 1 && time <= seconds);
		assertEquals(time * 3, result.getIntExtra(FinishedGameActivity.GAME_POINTS_PARAM, -1));
		assertFalse(result.getBooleanExtra(FinishedGameActivity.GAME_FELL_STRAIGHT_ON_GROUND_PARAM, true));
		// playerFellFromCrowd finishes the game right after starting the result screen.
		assertTrue(game.isFinishing());
	}

	@Test
	public void motivatorPushEndsOnTheGroundWithZeroPoints() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
				.putExtra("CharacterTypeParam", Character.CharacterType.Synthetizer);
		GameActivity game = startGame(intent);
		startSurface(game.findViewById(R.id.jumpingFromStageView));
		// no swipe: the motivator walks up to the hero and pushes him off the stage
		View crowd = game.findViewById(R.id.crowdFloatingView);
		// The long limit leaves time for the motivator to reach the hero.
		waitFor(() -> crowd.getVisibility() == View.VISIBLE, 20000);
		startSurface(crowd);

		Intent result = waitForResult(game, 10000);
		// A push is handled as a Fell jump, which setPlayerFell(true) hands to the crowd view; the
		// result then reports a fall straight onto the ground and 0 points.
		assertEquals(0, result.getIntExtra(FinishedGameActivity.GAME_POINTS_PARAM, -1));
		assertTrue(result.getBooleanExtra(FinishedGameActivity.GAME_FELL_STRAIGHT_ON_GROUND_PARAM, false));
	}

	@Test
	public void gameGoesOnWhenTheFocusComesBack() throws Exception {
		// a dialog takes the window's focus while the surface stays, then gives it back
		playInterrupted(view -> {
			// The thread is kept before focus goes, so the test can wait on that very thread even
			// if the view later holds a new one.
			Thread stopped = (Thread) field(view, "mThread").get(view);
			mGame.windowFocusChanged(false);
			// join gives up after 5 s whether or not the thread has ended.
			stopped.join(5000);
			mGame.windowFocusChanged(true);
		});
	}

	@Test
	public void gameGoesOnWhenTheSurfaceComesBack() throws Exception {
		// the app goes to the background and returns: a layout pass while the surface is gone
		playInterrupted(view -> {
			// Destroyed, measured while gone, created and sized again: the order of calls a return
			// from the background brings.
			SurfaceHolder.Callback callback = (SurfaceHolder.Callback) view;
			SurfaceHolder holder = ((SurfaceView) view).getHolder();
			callback.surfaceDestroyed(holder);
			int spec = View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY);
			view.measure(spec, spec);
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, WIDTH, HEIGHT);
		});
	}

	private interface Interruption {
		/**
		 * Lets the lambdas throw the checked exceptions of reflection and join, which Runnable
		 * would not allow.
		 */
		void interrupt(View view) throws Exception;
	}

	/** Interrupts the jump and the floating alike; the game still ends in the result. */
	private void playInterrupted(Interruption interruption) throws Exception {
		GameActivity game = startGame(new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
				.putExtra("CharacterTypeParam", Character.CharacterType.Guitarist));
		View jumping = game.findViewById(R.id.jumpingFromStageView);
		startSurface(jumping);
		interruption.interrupt(jumping);
		// mThread is read again after the interruption, since the view may have built a new
		// thread, and that is the one whose light must be held.
		holdLight(field(jumping, "mThread").get(jumping), WIDTH / 2 - 60);
		swipeUp(jumping, WIDTH / 2);
		View crowd = game.findViewById(R.id.crowdFloatingView);
		waitFor(() -> crowd.getVisibility() == View.VISIBLE, 5000);
		startSurface(crowd);
		// The crowd is interrupted only after its surface has started, so the tilt below must
		// still end the game.
		interruption.interrupt(crowd);
		mSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(mOrientation).setValues(new float[] { 0, 0, 50 }).build());
		Intent result = waitForResult(game, 10000);
		assertFalse(result.getBooleanExtra(FinishedGameActivity.GAME_FELL_STRAIGHT_ON_GROUND_PARAM, true));
	}

	private GameActivity startGame(Intent intent) {
		// Kept in mGame so tearDown can take the activity through destroy; buildActivity alone
		// does not create it yet.
		mGame = Robolectric.buildActivity(GameActivity.class, intent);
		// the phone has an orientation sensor before the crowd view is built
		SensorManager sensorManager = (SensorManager) mGame.get().getSystemService(Context.SENSOR_SERVICE);
		mSensors = shadowOf(sensorManager);
		// The old TYPE_ORIENTATION sensor, whose third value the tests set to 50 to tilt.
		mOrientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		mSensors.addSensor(mOrientation);
		return mGame.setup().get();
	}

	/** Gives the view's drawing thread a canvas over a bitmap and creates the surface. */
	static Object startSurface(View view) throws Exception {
		SurfaceHolder.Callback callback = (SurfaceHolder.Callback) view;
		Object thread = field(view, "mThread").get(view);
		SurfaceHolder holder = new BitmapSurfaceHolder();
		// Set on the thread object itself, which keeps its own holder field apart from the view's.
		setField(thread, "mSurfaceHolder", holder);
		// a thread that the view builds anew draws on the same screen
		setField(Shadow.extract(view), "fakeSurfaceHolder", holder);
		// Created then changed, the order the platform uses, with the test screen's size.
		callback.surfaceCreated(holder);
		callback.surfaceChanged(holder, 0, WIDTH, HEIGHT);
		// Returned so callers can hand the thread straight to holdLight.
		return thread;
	}

	static void holdLight(Object jumpingThread, int x) throws Exception {
		// Locks the same holder object the thread keeps, so the three fields change as one step
		// for any code holding that lock.
		synchronized (field(jumpingThread, "mSurfaceHolder").get(jumpingThread)) {
			// Zero speed keeps the light still; with x 100 the target is 101.
			setField(jumpingThread, "mLightMovingSpeed", 0);
			setField(jumpingThread, "mLightXPos", x);
			setField(jumpingThread, "mLightTargetPixel", x + 1);
		}
	}

	static void swipeUp(View view, int x) {
		long down = SystemClock.uptimeMillis();
		// A 200 px upward swipe on one x: down at y 400, move to 300, up at 200, 10 ms apart.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 400, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, x, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, x, 200, 0));
	}

	private static Intent waitForResult(GameActivity game, long timeoutMs) throws Exception {
		// A one-slot array lets the lambda store the intent it found.
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so it must be stored when found
		// rather than read again.
		waitFor(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null, timeoutMs);
		assertEquals(FinishedGameActivity.class.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	static void waitFor(java.util.function.BooleanSupplier done, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		// A condition already true returns at once without idling; otherwise each 20 ms pass idles
		// the main looper so messages the drawing threads post there get handled, and the test
		// fails with "timed out" once the deadline passes.
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static Field field(Object object, String name) throws Exception {
		// getDeclaredField sees only one class's own fields, so the loop climbs the superclasses
		// to find inherited ones and throws NoSuchFieldException past Object.
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	static void setField(Object object, String name, Object value) throws Exception {
		field(object, name).set(object, value);
	}

	/** The device's screen: a surface whose canvas draws on a bitmap. */
	private static class BitmapSurfaceHolder extends ShadowSurfaceView.FakeSurfaceHolder {
		/**
		 * One canvas over a 320 by 480 bitmap is reused for every frame.
		 */
		private final Canvas mCanvas = new Canvas(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888));

		@Override public Canvas lockCanvas() { return mCanvas; }
		@Override public Canvas lockCanvas(Rect dirty) { return mCanvas; }
		/**
		 * Nothing is posted; yielding gives other threads, such as the test's, a chance to run
		 * between frames.
		 */
		@Override public void unlockCanvasAndPost(Canvas canvas) { Thread.yield(); }
		/**
		 * Callbacks are not kept, because the tests call the view's callbacks themselves.
		 */
		@Override public void addCallback(Callback callback) {}
		@Override public void removeCallback(Callback callback) {}
		@Override public boolean isCreating() { return false; }
		@Override public void setType(int type) {}
		@Override public void setFixedSize(int width, int height) {}
		@Override public void setSizeFromLayout() {}
		@Override public void setFormat(int format) {}
		@Override public void setKeepScreenOn(boolean screenOn) {}
		@Override public Rect getSurfaceFrame() { return new Rect(0, 0, WIDTH, HEIGHT); }
		/**
		 * No real Surface exists here, so callers get null.
		 */
		@Override public Surface getSurface() { return null; }
	}
}
