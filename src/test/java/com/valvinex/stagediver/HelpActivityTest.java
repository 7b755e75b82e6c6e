/*
 * Opens help from the main menu's info button and builds HelpActivity from the intent that
 * started. It checks that the about tab starts visible and the manual tab hidden. Tapping the
 * manual tab button must then tick it, untick the about button and swap which tab is shown.
 */
package com.valvinex.stagediver;

import static com.valvinex.stagediver.ScoreServerTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import si.cylelin.androidutils.customviews.NinePatchBitmapRadioButton;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Test
	public void helpFromMainMenuSwitchesBetweenAboutAndManual() {
		DajverActivity menu = Robolectric.buildActivity(DajverActivity.class).setup().get();
		menu.findViewById(R.id.infoButton).performClick();
		Intent intent = ScreensTest.assertStarted(menu, HelpActivity.class);
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();

		View about = help.findViewById(R.id.aboutTab);
		View manual = help.findViewById(R.id.manualTab);
		assertEquals(View.VISIBLE, about.getVisibility());
		// isShown also needs every parent visible, so this checks the tab is really on screen and
		// not only flagged visible.
		assertTrue(about.isShown());
		assertEquals(View.GONE, manual.getVisibility());

		NinePatchBitmapRadioButton manualTabButton = help.findViewById(R.id.manualTabButton);
		tap(manualTabButton);
		assertTrue(manualTabButton.isChecked());
		assertFalse(((NinePatchBitmapRadioButton) help.findViewById(R.id.aboutTabButton)).isChecked());
		assertEquals(View.VISIBLE, manual.getVisibility());
		assertEquals(View.GONE, about.getVisibility());
	}
}
