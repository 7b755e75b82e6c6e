/*
 * Shows the help screen under a custom title bar, with two tab buttons sharing one callback that
 * shows a button's associated view when it is ticked and hides it when unticked, then ticks the
 * about tab.
 */
package com.valvinex.stagediver;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import si.cylelin.androidutils.customviews.NinePatchBitmapRadioButton;

/**
 * Two tabs, about and manual; the ticked tab's contents are shown and the other's hidden.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyUtil.setContentViewCustomTitlebar(this, R.layout.helpactivity);

		// One callback serves both buttons because it acts only on the view it is handed; GONE
		// rather than INVISIBLE lets the hidden tab take no layout space.
		NinePatchBitmapRadioButton.AssociatedControlTickUntickCallback showTickedTab = 
				new NinePatchBitmapRadioButton.AssociatedControlTickUntickCallback() {
			@Override
			public void tickUntick(View v, boolean tick) {
				v.setVisibility(tick ? View.VISIBLE : View.GONE);
			}
		};
		NinePatchBitmapRadioButton aboutTabButton = (NinePatchBitmapRadioButton) findViewById(R.id.aboutTabButton);
		NinePatchBitmapRadioButton manualTabButton = (NinePatchBitmapRadioButton) findViewById(R.id.manualTabButton);
		aboutTabButton.setAssociatedControlTickUntickCallback(showTickedTab);
		manualTabButton.setAssociatedControlTickUntickCallback(showTickedTab);

		// Runs after both callbacks are set, so the callback is already in place to show the about
		// tab's view.
		aboutTabButton.setChecked(true, true);
	}
}
