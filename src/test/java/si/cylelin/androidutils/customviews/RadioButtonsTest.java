package si.cylelin.androidutils.customviews;

import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.cylelin.androidutils.customviews.ButtonsTest.colourOf;
import static si.cylelin.androidutils.customviews.ButtonsTest.touch;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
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
import org.robolectric.annotation.GraphicsMode;

import com.valvinex.stagediver.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadioButtonsTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private static void tap(View view) {
		touch(view, ACTION_DOWN, 5, 5);
		touch(view, ACTION_UP, 5, 5);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private BitmapRadioButton bitmapRadio(ViewGroup parent, String group, String associated) {
		BitmapRadioButton radio = new BitmapRadioButton(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.normalImage, "@drawable/btn1_next")
				.addAttribute(R.attr.pressedImage, "@drawable/btn2_next")
				.addAttribute(R.attr.groupName, group)
				.addAttribute(R.attr.associatedControl, associated).build());
		parent.addView(radio, new LinearLayout.LayoutParams(40, 40));
		return radio;
	}

	@Test
	public void tappingABitmapRadioUnticksItsGroupAndTellsTheAssociatedControls() {
		LinearLayout parent = new LinearLayout(activity);
		activity.setContentView(parent);
		View aboutTab = new View(activity);
		aboutTab.setId(R.id.aboutTab);
		View manualTab = new View(activity);
		manualTab.setId(R.id.manualTab);
		parent.addView(aboutTab);
		parent.addView(manualTab);
		BitmapRadioButton about = bitmapRadio(parent, "tabs", "@id/aboutTab");
		BitmapRadioButton manual = bitmapRadio(parent, "tabs", "@id/manualTab");
		BitmapRadioButton other = bitmapRadio(parent, "other", "@id/aboutTab");
		List<Object> told = new ArrayList<>();
		BitmapRadioButton.AssociatedControlTickUntickCallback callback = (view, checked) -> told.add(Arrays.asList(view, checked));
		about.setAssociatedControlTickUntickCallback(callback);
		manual.setAssociatedControlTickUntickCallback(callback);
		other.setChecked(true, true);
		about.setChecked(true, true);
		shadowOf(Looper.getMainLooper()).idle();
		told.clear();

		tap(manual);
		assertTrue(manual.isChecked() && other.isChecked());
		assertFalse(about.isChecked());
		assertEquals(Arrays.asList(Arrays.asList(manualTab, true), Arrays.asList(aboutTab, false)), told);
		assertTrue(((BitmapDrawable) manual.getDrawable()).getBitmap()
				.sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.btn2_next)));
		assertTrue(((BitmapDrawable) about.getDrawable()).getBitmap()
				.sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.btn1_next)));
		// Tapping the ticked one again changes nothing.
		tap(manual);
		assertTrue(manual.isChecked() && told.size() == 2);
	}

	@Test
	public void tappingAHelpTabTicksItAndShowsOnlyItsContents() {
		// The help screen's layout, with the callback HelpActivity gives its tabs.
		activity.setContentView(R.layout.helpactivity);
		ViewGroup tabs = activity.findViewById(R.id.tabSwitcher);
		NinePatchBitmapRadioButton about = activity.findViewById(R.id.aboutTabButton);
		NinePatchBitmapRadioButton manual = activity.findViewById(R.id.manualTabButton);
		NinePatchBitmapRadioButton other = new NinePatchBitmapRadioButton(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.groupName, "other").build());
		tabs.addView(other);
		NinePatchBitmapRadioButton.AssociatedControlTickUntickCallback showTickedTab =
				(view, tick) -> view.setVisibility(tick ? View.VISIBLE : View.GONE);
		about.setAssociatedControlTickUntickCallback(showTickedTab);
		manual.setAssociatedControlTickUntickCallback(showTickedTab);
		List<View> clicks = new ArrayList<>();
		about.setOnClickListener(clicks::add);
		manual.setOnClickListener(clicks::add);
		other.setChecked(true, true);
		about.setChecked(true, true);
		shadowOf(Looper.getMainLooper()).idle();
		View aboutTab = activity.findViewById(R.id.aboutTab);
		View manualTab = activity.findViewById(R.id.manualTab);
		assertTrue(aboutTab.getVisibility() == View.VISIBLE && manualTab.getVisibility() == View.GONE);

		touch(manual, ACTION_DOWN, 5, 5);
		touch(manual, ACTION_UP, manual.getWidth() + 5, 5);
		assertFalse(manual.isChecked());
		tap(manual);
		assertTrue(manual.isChecked() && other.isChecked());
		assertFalse(about.isChecked());
		assertTrue(aboutTab.getVisibility() == View.GONE && manualTab.getVisibility() == View.VISIBLE);
		int active = colourOf(activity.getDrawable(R.drawable.tab_active));
		int inactive = colourOf(activity.getDrawable(R.drawable.tab));
		assertEquals(active, colourOf(manual.getBackground()));
		assertEquals(inactive, colourOf(about.getBackground()));
		assertEquals(Arrays.asList(about, manual), clicks);

		// Dragging off the ticked tab, or a cancelled press on the other, ends showing their state.
		touch(manual, ACTION_DOWN, 5, 5);
		touch(manual, ACTION_UP, manual.getWidth() + 5, 5);
		touch(about, ACTION_DOWN, 5, 5);
		touch(about, ACTION_CANCEL, 5, 5);
		assertTrue(manual.isChecked() && !about.isChecked() && clicks.size() == 2);
		assertEquals(active, colourOf(manual.getBackground()));
		assertEquals(inactive, colourOf(about.getBackground()));
	}
}
