package si.cylelin.androidutils.customviews;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.cylelin.androidutils.customviews.ButtonsTest.colourOf;
import static si.cylelin.androidutils.customviews.ButtonsTest.touch;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.valvinex.stagediver.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomPopupTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private static void assertSize(int width, int height) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		WindowManager.LayoutParams window = dialog.getWindow().getAttributes();
		assertEquals(width + "x" + height, window.width + "x" + window.height);
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void popupTakesTheSizeOfItsBackgroundOrTheGivenOne() {
		// At density 1.5. The quick-help popup as PickCharacterActivity prepares it: its bitmap is
		// 335x383 px at mdpi.
		CustomPopup.preparePopup(activity, R.drawable.pop_up_background, R.drawable.pop_up_background,
				R.layout.quickhelp_popup).show(null);
		assertSize(503, 575);
		// A nine-patch of 60x40 px at mdpi; a given height wins.
		CustomPopup.preparePopup(activity, R.drawable.btn_red, R.drawable.btn_grey, new View(activity)).show(null, 70);
		assertSize(90, 70);
		CustomPopup.preparePopup(activity, R.drawable.btn_red, R.drawable.btn_grey, new View(activity)).showDip(200, 100);
		assertSize(300, 150);
	}

	@Test
	public void closeAreaReleaseCallsTheListenerAndCloseDismisses() {
		CustomPopup popup = CustomPopup.preparePopup(activity, R.drawable.btn_red, R.drawable.btn_grey, new View(activity));
		List<Object> events = new ArrayList<>();
		popup.setCloseButtonListener(new Rect(0, 0, 20, 20), events::add);
		popup.setOnDismissListener(events::add);
		popup.show(100, 100);
		View frame = (View) popup.getContents().getParent();
		int red = colourOf(activity.getDrawable(R.drawable.btn_red));
		int grey = colourOf(activity.getDrawable(R.drawable.btn_grey));

		touch(frame, ACTION_DOWN, 50, 50);
		assertEquals(red, colourOf(frame.getBackground()));
		touch(frame, ACTION_UP, 50, 50);
		touch(frame, ACTION_DOWN, 10, 10);
		assertEquals(grey, colourOf(frame.getBackground()));
		touch(frame, ACTION_UP, 30, 10);
		assertTrue(colourOf(frame.getBackground()) == red && events.isEmpty());
		touch(frame, ACTION_DOWN, 10, 10);
		touch(frame, ACTION_UP, 19, 19);
		assertEquals(Arrays.asList(CustomPopup.CustomPopupButtonListener.ButtonType.CloseButton), events);

		popup.setCloseButtonListener(null, null);
		touch(frame, ACTION_DOWN, 10, 10);
		touch(frame, ACTION_UP, 10, 10);
		assertEquals(1, events.size());
		popup.close();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(Arrays.asList(CustomPopup.CustomPopupButtonListener.ButtonType.CloseButton,
				ShadowDialog.getLatestDialog()), events);
	}
}
