/*
 * Checks that ButtonSensitivityHack lets a touch on a host layout below a registered button,
 * within the button's left and right edges, invoke the button's callback once. Touches go through
 * the activity's dispatch, so host-local coordinates are turned into window coordinates first. The
 * single test runs three stages on the same host, so registrations and click lists from earlier
 * stages stay live in later ones.
 */
package si.cylelin.androidutils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.valvinex.stagediver.R;

@RunWith(RobolectricTestRunner.class)
public class ButtonSensitivityHackTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** A touch on the activity's window at host-local coordinates. */
	private void touch(View host, int action, int x, int y) {
		int[] at = new int[2];
		// getLocationInWindow gives the host's top-left in the window; adding it turns host-local
		// x and y into the coordinates the activity's dispatch expects.
		host.getLocationInWindow(at);
		MotionEvent event = MotionEvent.obtain(0, 0, action, at[0] + x, at[1] + y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	private void tap(View host, int x, int y) {
		touch(host, MotionEvent.ACTION_DOWN, x, y);
		touch(host, MotionEvent.ACTION_UP, x, y);
	}

	@Test
	public void aTapBelowAButtonWithinItsWidthFiresItsAction() {
		// The main menu's layout, with the highscores button handed to the hack as DajverActivity does.
		activity.setContentView(R.layout.main);
		ViewGroup host = activity.findViewById(R.id.dajverActivityHost);
		View button = activity.findViewById(R.id.highscoresButton);
		List<View> clicked = new ArrayList<>();
		ButtonSensitivityHack.enableButtonsHackSensitivityTillBottomOfScreen(host,
				Arrays.asList(new ButtonSensitivityHack.ButtonHackInfo(button, clicked::add)));
		// Idling lets layout and any posted work run, so the button's bounds are real before they
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		int below = button.getBottom() + 30;
		tap(host, button.getLeft() + 1, below);
		assertEquals(Arrays.asList(button), clicked);
		// Taps 2 px outside either side, or 2 px above the top, must not fire; the size check
		// after the move covers all three.
		tap(host, button.getLeft() - 2, below);
		tap(host, button.getRight() + 2, below);
		tap(host, button.getLeft() + 1, button.getTop() - 2);
		// A move reaching the host itself does not count.
		MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, button.getLeft() + 1, below, 0);
		host.dispatchTouchEvent(move);
		assertEquals(1, clicked.size());

		// A button in a nested layout is compared in the host's coordinates.
		LinearLayout row = new LinearLayout(activity);
		View inner = new View(activity);
		row.addView(inner, new LinearLayout.LayoutParams(40, 40));
		// The row sits 60 px in from the host's left, so inner's left in host coordinates is the
		// row's left rather than its own 0, and x 20 is outside it.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 100);
		params.leftMargin = 60;
		host.addView(row, params);
		List<View> innerClicked = new ArrayList<>();
		ButtonSensitivityHack.enableButtonsHackSensitivityTillBottomOfScreen(host,
				Arrays.asList(new ButtonSensitivityHack.ButtonHackInfo(inner, innerClicked::add)));
		shadowOf(Looper.getMainLooper()).idle();
		tap(host, 20, row.getTop() + 60);
		tap(host, row.getLeft() + 10, row.getTop() - 3);
		assertEquals(0, innerClicked.size());
		// 60 px below the row's top is 20 px under the 40 px-tall inner view and inside its width,
		// so this tap fires.
		tap(host, row.getLeft() + 10, row.getTop() + 60);
		assertEquals(Arrays.asList(inner), innerClicked);

		// A clickable host receives the whole gesture; each tap or cancelled press acts once.
		host.setClickable(true);
		// This tap adds one, and the down followed by cancel adds another, giving three in all.
		tap(host, row.getLeft() + 10, row.getTop() + 60);
		touch(host, MotionEvent.ACTION_DOWN, row.getLeft() + 10, row.getTop() + 60);
		touch(host, MotionEvent.ACTION_CANCEL, row.getLeft() + 10, row.getTop() + 60);
		assertEquals(3, innerClicked.size());
	}
}
