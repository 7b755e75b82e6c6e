/*
 * Checks the game's rules piece by piece, mostly outside the activity. It covers PulsingValue's
 * stepping, crowd offsets scaled by screen density, how the light's distance from the jump picks
 * the JumpType, how the jumping thread's handler treats unknown messages, and how the crowd's
 * falling limits narrow over time. Private fields and one private method are reached by reflection
 * through GameActivityTest's helpers, and views draw on the same bitmap holder.
 */
package com.valvinex.stagediver;

import static com.valvinex.stagediver.GameActivityTest.field;
import static com.valvinex.stagediver.GameActivityTest.holdLight;
import static com.valvinex.stagediver.GameActivityTest.startSurface;
import static com.valvinex.stagediver.GameActivityTest.swipeUp;
import static com.valvinex.stagediver.GameActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.valvinex.stagediver.JumpingFromStageView.JumpType;

/** The rules the game rests on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void pulsingValueTurnsAtEachBound() {
		// Stepping by 4 within 0 to 10: 4, 8, then 12 is cut to 10 and the direction turns, 6, 2,
		// then -2 is cut to 0 and it turns again, 4.
		PulsingValue value = new PulsingValue(0, true, 0, 10, 4);
		int[] values = new int[7];
		for (int i = 0; i < values.length; i++) {
			values[i] = value.getNextValue();
		}
		assertEquals("[4, 8, 10, 6, 2, 0, 4]", Arrays.toString(values));
	}

	@Test
	public void crowdOffsetsFollowTheDensity() {
		Context context = RuntimeEnvironment.getApplication();
		RuntimeEnvironment.setQualifiers("ldpi");
		// 1.3 dip at density 0.75 would be 0 px: the step is kept at 1 px
		assertEquals(1, CrowdBitmapPosInfo.getCrowdMoveUnitPixels(context));
		// At 0.75 density the background may shift at most 3 px, against 9 px at xhdpi.
		assertEquals(3, CrowdBitmapPosInfo.getBackgroundMoveMaxOffsetPixels(context));
		CrowdBitmapPosInfo crowd = new CrowdBitmapPosInfo(context, 0, true, 3, false);
		crowd.moveBackground();
		assertEquals(1, crowd.getXoffset());
		assertEquals(2, crowd.getYoffset());

		RuntimeEnvironment.setQualifiers("xhdpi");
		// At density 2.0, 1.3 dip is 2.6 px, kept as 2.
		assertEquals(2, CrowdBitmapPosInfo.getCrowdMoveUnitPixels(context));
		assertEquals(9, CrowdBitmapPosInfo.getBackgroundMoveMaxOffsetPixels(context));
	}

	@Test
	public void jumpResultFollowsTheDistanceToTheLight() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Distance from the jump x to the light's centre: 0 must give BullsEye, 30 Normal, 50 Edge
		// and 100 Fell.
		int[] distances = { 0, 30, 50, 100 };
		JumpType[] results = new JumpType[distances.length];
		List<JumpingFromStageView> views = new ArrayList<JumpingFromStageView>();
		for (int i = 0; i < distances.length; i++) {
			// A final copy of the index for the anonymous listener.
			final int jump = i;
			JumpingFromStageView view = new JumpingFromStageView(activity, null);
			view.setCharacterType(activity, Character.CharacterType.Singer);
			view.setFinishedJumpingListener(new JumpingFromStageView.JumpFromStageListener() {
				public void motivatorTouchedUser() {
				}

				public void finishedJumping(JumpType typeJump) {
					results[jump] = typeJump;
				}
			});
			// Kept so every view's bitmaps can be freed after all jumps end.
			views.add(view);
			// the hero jumps straight up from the middle; the light's centre lies distance away
			holdLight(startSurface(view), GameActivityTest.WIDTH / 2 - 60 - distances[i]);
			swipeUp(view, GameActivityTest.WIDTH / 2);
		}
		// The four jumps run at once on their own threads, so the test waits until every slot is
		// filled.
		waitFor(() -> !Arrays.asList(results).contains(null), 10000);
		for (JumpingFromStageView view : views) {
			view.clearBitmaps();
		}
		assertEquals(Arrays.asList(JumpType.BullsEye, JumpType.Normal, JumpType.Edge, JumpType.Fell), Arrays.asList(results));
	}

	@Test
	public void unknownJumpMessages() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		JumpingFromStageView view = new JumpingFromStageView(activity, null);
		List<JumpType> results = new ArrayList<JumpType>();
		view.setFinishedJumpingListener(new JumpingFromStageView.JumpFromStageListener() {
			public void motivatorTouchedUser() {
			}

			public void finishedJumping(JumpType typeJump) {
				results.add(typeJump);
			}
		});
		Object thread = field(view, "mThread").get(view);
		Handler handler = (Handler) field(thread, "mHandler").get(thread);
		// a finished jump with an unknown result forwards nothing
		handler.sendMessage(Message.obtain(handler, 1, 9, 0));
		// Idling delivers the message; the listener must receive nothing.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(results.isEmpty());
		try {
			// handleMessage is called directly so the Error it throws for message 5 reaches the
			// test instead of the looper.
			handler.handleMessage(Message.obtain(handler, 5));
			fail();
		} catch (Error expected) {
			assertEquals("Unknown message: 5", expected.getMessage());
		}
	}

	@Test
	public void crowdLimitsNarrowOverTime() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CrowdFloatingView view = new CrowdFloatingView(activity, null);
		view.setCharacterType(activity, Character.CharacterType.Guitarist);
		view.setPlayerFell(false);
		Object thread = field(view, "mThread").get(view);
		// a 320 px crowd and an 80 px hero
		((CrowdFloatingView.CrowdFloatingThread) thread).setSurfaceSize(320, 480);
		// updateLimitBeforeFalling is private and takes the seconds spent on the crowd.
		Method update = thread.getClass().getDeclaredMethod("updateLimitBeforeFalling", int.class);
		update.setAccessible(true);
		// Each row is seconds, then the expected min and max pixel: 0 and 9 s keep 22 to 223, 10 s
		// gives 32 to 216, 20 s 41 to 208, 30 s 54 to 199, and 90 s still 54 to 199, so the limits
		// tighten at each 10 s and no further past 30 s.
		int[][] limits = { { 0, 22, 223 }, { 9, 22, 223 }, { 10, 32, 216 }, { 20, 41, 208 }, { 30, 54, 199 }, { 90, 54, 199 } };
		for (int[] limit : limits) {
			update.invoke(thread, limit[0]);
			assertEquals("min at " + limit[0] + " s", limit[1], field(thread, "mMinPixelBeforeFallingOff").get(thread));
			assertEquals("max at " + limit[0] + " s", limit[2], field(thread, "mMaxPixelBeforeFallingOff").get(thread));
		}
		// Frees the crowd thread, which was never given a surface.
		view.freeThread();
	}
}
